/* Stand-in for the JHTools platform SDK (sign-in and billing service): init, a sign-in dialog, logout,
   account switch, exit and role reports. It never takes money: pay always answers PAY_UNPAID. */
package com.jhtools.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.jhtools.sdk.JHToolsPayParams;
import com.jhtools.sdk.JHToolsUserExtraData;
import com.jhtools.sdk.verify.JHToolsToken;

import java.util.UUID;

public class JHToolsPlatform {
	public static final int INIT_SUCCESS = 1;
	public static final int LOGIN_SUCCESS = 4;
	public static final int LOGIN_FAIL = 5;
	public static final int PAY_UNPAID = 11;   // the payment was not made
	private static final String TAG = "JHToolsPlatform";
	private static final JHToolsPlatform instance = new JHToolsPlatform();

	private JHToolsInitListener listener;
	private JHToolsToken token;                // the signed-in session, null when none

	public static JHToolsPlatform getInstance() {
		return instance;
	}

	public void init(Activity act, JHToolsInitListener l) {
		Log.i(TAG, "init: activity=" + act.getClass().getName() + " listener=" + l);
		listener = l;
		l.onInitResult(INIT_SUCCESS, "init ok " + act.getPackageName());
	}

	/** Asks for an account name in a dialog; an empty one or Cancel fails the sign-in. */
	public void login(final Activity act) {
		Log.i(TAG, "login: activity=" + act.getClass().getName());
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText account = new EditText(act);
				account.setHint("account");
				account.setContentDescription("jh_account");
				account.setSingleLine(true);
				new AlertDialog.Builder(act)
						.setTitle("JHTools login")
						.setView(account)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								String name = account.getText().toString().trim();
								if (name.isEmpty()) {
									answerLogin(LOGIN_FAIL, null);
								} else {
									answerLogin(LOGIN_SUCCESS, new JHToolsToken(name, UUID.randomUUID().toString(), act.getPackageName()));
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								answerLogin(LOGIN_FAIL, null);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface d) {
								answerLogin(LOGIN_FAIL, null);
							}
						})
						.show();
			}
		});
	}

	private void answerLogin(int code, JHToolsToken session) {
		Log.i(TAG, "loginResult: code=" + code + " " + session);
		if (session != null) token = session;
		if (listener != null) listener.onLoginResult(code, session);
	}

	public void logout() {
		Log.i(TAG, "logout: " + token);
		token = null;
		if (listener != null) listener.onLogout();
	}

	public void switchAccount() {
		Log.i(TAG, "switchAccount: " + token);
		if (listener != null) listener.onSwitchAccount(token);
	}

	public void pay(Activity act, JHToolsPayParams params) {
		Log.i(TAG, "pay: " + params);
		if (listener != null) listener.onPayResult(PAY_UNPAID, "unpaid " + params.getExtension());
	}

	public void exitGame(JHToolsExitListener l) {
		Log.i(TAG, "exitGame: listener=" + l);
		l.onGameExit();
	}

	public void submitExtraData(JHToolsUserExtraData data) {
		Log.i(TAG, "submitExtraData: " + data);
	}
}
