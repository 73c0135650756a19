/* Stand-in for the GK SDK (com.appsdk, sign-in and billing behind the account-switch plugin): its event codes. */
package com.appsdk.sdk;

public class GKInnerSdk {
	public static final int INIT_SUCCESS_CODE = 100;
	public static final int LOGIN_ACTION_CODE = 101;
	public static final int CHANGE_ACCOUNT_ACTION_CODE = 102;
	public static final int PAY_ACTION_CODE = 103;
}
