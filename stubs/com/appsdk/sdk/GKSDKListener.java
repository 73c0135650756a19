/* Stand-in for the GK SDK (com.appsdk, sign-in and billing behind the account-switch plugin): the listener of its events. */
package com.appsdk.sdk;

import android.content.Intent;

public interface GKSDKListener {
	void eventReport(String action, String typeData, long productPrice);

	void onEventDispatch(int code, Intent intent);
}
