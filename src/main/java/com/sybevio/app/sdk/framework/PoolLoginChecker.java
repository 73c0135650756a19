/*
 * Checks a login with the server before the game hears of it. startCheck reads the url from
 * config, posts the login info as form fields through OkHttpClientManager, and reports to the
 * listener. onLoginSuccess gets the same info object only when the answer is JSON with code 0. A
 * transport failure, any other code or an unreadable body all end in loginFailed. toParams is also
 * used for order creation.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts the login info to config "logincheckurl"; code 0 in the answer means passed.
 */
public class PoolLoginChecker {
    private PoolLoginInfo mLoginInfo;
    private PoolLoginListener mListener;

    public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener listener) {
        this.mLoginInfo = loginInfo;
        this.mListener = listener;
    }

    /**
     * The object's fields as form parameters, null fields left out.
     */
    static HashMap<String, String> toParams(Object info) {
        // Sends the object through JSON into a map, so the parameter names are whatever
        // object2JsonString writes. Keys and values are then turned into strings by concatenation.
        HashMap<Object, Object> fields = new HashMap<Object, Object>();
        PoolUtils.parseJsonString2Map(PoolUtils.object2JsonString(info), fields);
        HashMap<String, String> params = new HashMap<String, String>();
        for (Object key : fields.keySet()) {
            params.put(key + "", fields.get(key) + "");
        }
        return params;
    }

    public void startCheck() {
        String url = PoolSdkConfig.getConfigByKey("logincheckurl");
        PoolSdkLog.logInfo("login check:" + url);
        OkHttpClientManager.getInstance().post(url, toParams(mLoginInfo), new OkHttpClientManager.RequestCallBack() {
            @Override
            public void onFail(int responseCode, String message) {
                loginFailed("login check fail:" + message);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws when "code" is missing or not a number, which lands in the
                    // catch. So does an exception thrown by onLoginSuccess, which then also
                    // reaches onLoginFailed. For example, {"code":1,"msg":"x"} gives
                    // onLoginFailed("x"), and a missing msg gives "".
                    if (json.getInt("code") == 0) {
                        if (mListener != null) {
                            mListener.onLoginSuccess(mLoginInfo);
                        }
                    } else {
                        loginFailed(json.optString("msg"));
                    }
                } catch (Exception e) {
                    loginFailed("login check answer error:" + result);
                }
            }
        });
    }

    /**
     * The failure is logged even when no listener was given.
     */
    private void loginFailed(String msg) {
        PoolSdkLog.logError(msg);
        if (mListener != null) {
            mListener.onLoginFailed(msg);
        }
    }
}
