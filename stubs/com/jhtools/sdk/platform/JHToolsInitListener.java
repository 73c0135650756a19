/* Stand-in for the JHTools platform SDK (sign-in and billing service): the listener of its answers. */
package com.jhtools.sdk.platform;

import com.jhtools.sdk.JHToolsProductQueryResult;
import com.jhtools.sdk.verify.JHToolsToken;

import java.util.List;

public interface JHToolsInitListener {
	void onInitResult(int result, String msg);

	void onPayResult(int result, String msg);

	void onLoginResult(int result, JHToolsToken session);

	void onLogout();

	void onSwitchAccount(JHToolsToken session);

	void onProductQueryResult(List<JHToolsProductQueryResult> list);
}
