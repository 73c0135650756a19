/* Stand-in for the GK SDK (com.appsdk, sign-in and billing behind the account-switch plugin): init, sign-in
   and pay, each answered at once on the calling thread. It never takes money: pay answers "unpaid". */
package com.appsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class GKSdkManager {
	private static final String TAG = "GKSdkManager";
	private static GKSDKListener lastListener;

	/** The listener given by the latest call; the float's clicks go to it. */
	static GKSDKListener getLastListener() {
		return lastListener;
	}

	public static void init(Activity activity, String appId, String appKey, String styleName, String kefuId, GKSDKListener listener) {
		Log.i(TAG, "init: appId=" + appId + " appKey=" + appKey + " styleName=" + styleName + " kefuId=" + kefuId);
		lastListener = listener;
		listener.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, new Intent());
	}

	/** Signs in at once: the open id is derived from the bind id (a fresh one when there is none). */
	public static void login(Activity activity, String bindOpenId, String flag, GKSDKListener listener) {
		Log.i(TAG, "login: bindOpenId=" + bindOpenId + " flag=" + flag);
		lastListener = listener;
		String bind = bindOpenId == null ? "" : bindOpenId;
		Intent intent = new Intent();
		intent.putExtra("token", UUID.randomUUID().toString());
		intent.putExtra("timestamp", String.valueOf(System.currentTimeMillis()));
		intent.putExtra("open_id", "gk_" + (bind.isEmpty() ? UUID.randomUUID().toString() : bind));
		intent.putExtra("bind_open_id", bind);
		listener.onEventDispatch(GKInnerSdk.LOGIN_ACTION_CODE, intent);
	}

	/** amount is in tenths of the currency unit. */
	public static void pay(Activity activity, String serverId, String serverName, String roleName, int amount, String orderId,
			String productId, String productName, GKSDKListener listener) {
		Log.i(TAG, "pay: serverId=" + serverId + " serverName=" + serverName + " roleName=" + roleName + " amount=" + amount
				+ " orderId=" + orderId + " productId=" + productId + " productName=" + productName);
		lastListener = listener;
		Intent intent = new Intent();
		intent.putExtra("result", "unpaid");
		intent.putExtra("order_id", orderId);
		listener.onEventDispatch(GKInnerSdk.PAY_ACTION_CODE, intent);
	}
}
