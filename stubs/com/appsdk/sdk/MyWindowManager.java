/* Stand-in for the GK SDK (com.appsdk, sign-in and billing behind the account-switch plugin): its floating
   account button; a click asks the last listener to change account. */
package com.appsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyWindowManager {
	private static final String TAG = "MyWindowManager";
	private static final String FLOAT_NAME = "gk_float";

	/** Adds the float to the activity's content, once per activity. */
	public static void createFloat(final Activity activity) {
		Log.i(TAG, "createFloat: activity=" + activity.getClass().getName());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.getWindow().getDecorView().findViewWithTag(FLOAT_NAME) != null) return;
				TextView view = new TextView(activity);
				view.setText("GK");
				view.setTag(FLOAT_NAME);
				view.setContentDescription(FLOAT_NAME);
				view.setTextColor(Color.WHITE);
				view.setBackgroundColor(0xFF2E7D32);
				view.setPadding(24, 16, 24, 16);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GKSDKListener l = GKSdkManager.getLastListener();
						Log.i(TAG, "click: code=" + GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE + " listener=" + l);
						if (l != null) l.onEventDispatch(GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE, new Intent());
					}
				});
				activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
		});
	}
}
