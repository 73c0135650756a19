/* Stand-in for the JHTools platform SDK (sign-in and billing service): the activity lifecycle hooks; each only logs its call. */
package com.jhtools.sdk;

import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class JHToolsSDK {
	private static final String TAG = "JHToolsSDK";
	private static final JHToolsSDK instance = new JHToolsSDK();

	public static JHToolsSDK getInstance() {
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent: intent=" + intent);
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionResult: requestCode=" + requestCode + " permissions=" + Arrays.toString(permissions)
				+ " grantResults=" + Arrays.toString(grantResults));
	}

	public void onRestart() {
		Log.i(TAG, "onRestart");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}
}
