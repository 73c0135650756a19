/*
 * Lazily created singleton that forwards a PayParams payment to GKSdkManager.pay and only logs
 * what the GK SDK reports back through one shared listener, so no result reaches the caller.
 */
package com.dorvaza.sdk.guangka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.appsdk.sdk.GKSDKListener;
import com.appsdk.sdk.GKSdkManager;
import com.ssu8.sdk.PayParams;

public class GuangKaSDK {

	private static final String TAG = "GuangKaSDK";

	private static GuangKaSDK instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GuangKaSDK getInstance() {
		if (instance == null) {
			instance = new GuangKaSDK();
		}
		return instance;
	}

	private GuangKaSDK() {
	}

	/**
	 * For example, a price of 6 is sent as 60.
	 */
	public void pay(FragmentActivity activity, PayParams data) {
		// GK amounts are in tenths of the price unit.
		GKSdkManager.pay(activity, data.getServerId(), data.getServerName(), data.getRoleName(),
				data.getPrice() * 10, data.getOrderID(), data.getProductId(), data.getProductName(), listener);
	}

	/**
	 * Built once with the instance and shared by every pay call.
	 */
	private final GKSDKListener listener = new GKSDKListener() {
		@Override
		public void eventReport(String action, String typeData, long productPrice) {
			Log.d(TAG, "eventReport action=" + action + " typeData=" + typeData + " productPrice=" + productPrice);
		}

		@Override
		public void onEventDispatch(int code, Intent intent) {
			StringBuilder extras = new StringBuilder();
			// A null intent or one without extras logs only the code, for example "onEventDispatch
			// code=0"; otherwise each extra is added as " key=value".
			Bundle bundle = intent != null ? intent.getExtras() : null;
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					extras.append(' ').append(key).append('=').append(bundle.get(key));
				}
			}
			Log.d(TAG, "onEventDispatch code=" + code + extras);
		}
	};
}
