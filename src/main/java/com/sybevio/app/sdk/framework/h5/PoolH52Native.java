/*
 * Bridges a game page running in a WebView to PoolSdkHelper and PoolSdkConfig, keeping the host
 * Activity and WebView for the object's whole life. JavaScript reaches it through
 * commonJsInterface or commonJsInterfaceOnMain, which use reflection to pick a public method of
 * this class by name and pass it at most one string argument. Results that the SDK delivers later
 * through listeners go back to the page by android2Javascript, which calls a named global
 * JavaScript function on the UI thread while the Activity is alive. init registers the shared SDK
 * listener and the logout listener, so logout results reach the page only after init or
 * setLogoutCallback has run.
 */
package com.sybevio.app.sdk.framework.h5;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sybevio.app.sdk.framework.PoolExitDialogListener;
import com.sybevio.app.sdk.framework.PoolExitListener;
import com.sybevio.app.sdk.framework.PoolExpansionListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolUtils;
import com.sybevio.app.sdk.framework.host.HostCheck;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolH52Native {

    /**
     * Both references are set only by the constructor. A null Activity makes android2Javascript
     * drop calls silently, while methods that call runOnUiThread on it directly would throw a
     * NullPointerException.
     */
    private Activity mActivity;
    private WebView mGameWebView;

    public PoolH52Native(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mGameWebView = webView;
    }

    /**
     * Looks only at methods declared on this class itself, not inherited ones, and calls the
     * method only if it is public. A missing name, a non-public method or an exception inside the
     * call is printed and gives null; a void method also gives null.
     */
    private Object invokeNoParamMethod(String methodName) {
        Object result = null;
        try {
            Method method = this.getClass().getDeclaredMethod(methodName);
            if (Modifier.isPublic(method.getModifiers())) {
                result = method.invoke(this);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The lookup needs exactly one String parameter, so a method that takes an int or two strings
     * is not found and null comes back.
     */
    private Object invokeStringParamMethod(String methodName, String param) {
        Object result = null;
        try {
            Method method = this.getClass().getDeclaredMethod(methodName, new Class[]{String.class});
            if (Modifier.isPublic(method.getModifiers())) {
                result = method.invoke(this, param);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checked before posting script calls, so once the Activity is finishing or destroyed the
     * calls are skipped instead of queued.
     */
    private boolean isGameActivityActive() {
        return (null != mActivity) && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * Convenience overload whose callback only logs the value that the page function returns.
     */
    public void android2Javascript(final String method, final String param) {
        final ValueCallback<String> valueCall = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                PoolSdkLog.logInfo("android2Javascript:" + value);
            }
        };
        this.android2Javascript(method, param, valueCall);
    }

    /**
     * The script text is method + "(" + param + ")", so param must already be a valid JavaScript
     * expression, such as JSON object text or a quoted string. An empty param makes a call with no
     * arguments, for example "nativeExitGameResult()". The WebView is used only inside
     * runOnUiThread because WebView calls must run on the UI thread.
     */
    public void android2Javascript(final String method, final String param, final ValueCallback<String> valueCall) {
        PoolSdkLog.logInfo("method:" + method + "--param:" + param);
        if (isGameActivityActive()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameWebView) {
                        mGameWebView.evaluateJavascript("javascript:" + method + "(" + param + ")", valueCall);
                    }
                }
            });
        }
    }

    /**
     * Turns the JSON text params into a map and returns PoolSdkHelper.callFunc's string directly
     * to the caller.
     */
    public String callFunc(String functionName, String params) {
        HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
        PoolUtils.parseJsonString2Map(params, paramMap);
        return PoolSdkHelper.callFunc(functionName, paramMap);
    }

    public String callFuncOnMainThread(String functionName, String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
                PoolUtils.parseJsonString2Map(params, paramMap);
            }
        });
        return "";
    }

    /**
     * Parses params the same way as callFunc, but returns PoolSdkHelper.callFunction's object as
     * it is, without turning it into a string.
     */
    public Object callFunction(String functionName, String params) {
        HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
        PoolUtils.parseJsonString2Map(params, paramMap);
        return PoolSdkHelper.callFunction(functionName, paramMap);
    }

    /**
     * Synchronous dispatch: a non-empty param selects the one-String method and anything else
     * selects the no-argument one. For example, ("login", "{...}") calls login(String) and
     * ("hasLogout", "") calls hasLogout(). Each result is appended to "", so true becomes "true",
     * and a void or failed call becomes "null".
     */
    public String commonJsInterface(String method, String param) {
        String result = "";
        if (!TextUtils.isEmpty(param) && (param.length() > 0)) {
            result += invokeStringParamMethod(method, param);
        } else {
            result += invokeNoParamMethod(method);
        }
        return result;
    }

    /**
     * Uses the same dispatch as commonJsInterface, but runs it on the UI thread. Instead of
     * returning the result, it sends {"method":..., "result":...} to the page's
     * nativePoolCommonResult function.
     */
    public void commonJsInterfaceOnMain(final String method, final String param) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                if (!TextUtils.isEmpty(param) && (param.length() > 0)) {
                    result += invokeStringParamMethod(method, param);
                } else {
                    result += invokeNoParamMethod(method);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method", method);
                    jsonObject.put("result", result);
                    android2Javascript("nativePoolCommonResult", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The exit event reaches the page as a call to nativeExitGameResult with no arguments.
     */
    public void exitGame() {
        PoolExitListener exitListener = new PoolExitListener() {
            @Override
            public void onExitGame() {
                android2Javascript("nativeExitGameResult", "");
            }
        };
        PoolSdkHelper.exitGame(exitListener);
    }

    /**
     * Only a success callback is wired, so the page hears back only through
     * nativePoolExpansionSuccess, which receives the SDK's JSON text as its argument.
     */
    public void expansionInterface(String param) {
        PoolExpansionListener expansionListener = new PoolExpansionListener() {
            @Override
            public void onSuccess(String callbackJsonString) {
                android2Javascript("nativePoolExpansionSuccess", callbackJsonString);
            }
        };
        PoolSdkHelper.expansionInterface(param, expansionListener);
    }

    public String getAndroidManifestMeta(String key) {
        return PoolSdkHelper.getAndroidManifestMeta(key);
    }

    public void getAreaListAndMatches() {
        PoolSdkHelper.getAreaListAndMatches(mActivity);
    }

    public String getConfigValueByKey(String key) {
        return PoolSdkConfig.getConfigByKey(key);
    }

    /**
     * The address arrives later through a callback, and the code and URL are forwarded as
     * {"code":..., "msg":...} to nativeDomainAddressResult.
     */
    public void getDomainAddressByKey(String domainKey) {
        HostCheck.CallBack call = new HostCheck.CallBack() {
            @Override
            public void result(int code, String url) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("msg", url);
                    android2Javascript("nativeDomainAddressResult", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        PoolSdkHelper.getDomainAddressByKey(domainKey, call);
    }

    public List<String> getDomainListByKey(String domainKey) {
        return PoolSdkHelper.getDomainListByKey(domainKey);
    }

    public boolean hasAreaList() {
        return PoolSdkHelper.hasAreaList();
    }

    public boolean hasChannelCenter() {
        return PoolSdkHelper.hasChannelCenter();
    }

    public boolean hasExitDialog() {
        return PoolSdkHelper.hasExitDialog();
    }

    public boolean hasFunction(String functionName) {
        return PoolSdkHelper.hasFunction(functionName);
    }

    public boolean hasLogout() {
        return PoolSdkHelper.hasLogout();
    }

    public boolean hasSwitchAccount() {
        return PoolSdkHelper.hasSwitchAccount();
    }

    /**
     * Registers mSdkCallBackListener so SDK status codes reach nativePoolSdkCallBack, then
     * attaches the logout listener. Both listeners are field initializers, so they already exist
     * by the time init runs.
     */
    public void init() {

        PoolSdkHelper.init(mActivity, mSdkCallBackListener);
        setLogoutCallback();
    }

    public void loadPoolConfig() {
        PoolSdkLog.logInfo("loadPoolConfig");
        PoolSdkConfig.readPoolSdkConfigData(mActivity);
    }

    /**
     * The outcome is reported through mLoginListener, not through a return value.
     */
    public void login(String str) {
        PoolSdkHelper.login(str, mLoginListener);
    }

    /**
     * Runs on the UI thread; the result reaches the page only through the logout listener set in
     * setLogoutCallback.
     */
    public void logout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PoolSdkHelper.logout(mActivity);
            }
        });
    }

    public void openChannelCenter() {
        PoolSdkHelper.openChannelCenter();
    }

    public void openForum() {
        PoolSdkHelper.openForum();
    }

    /**
     * Copies fields from the JSON text into a new PoolPayInfo. Success forwards the SDK's JSON
     * text unchanged. Failure wraps custom and error in an object, and appending each to "" turns
     * a null into the text "null", so the key stays in the object instead of being removed.
     */
    public void pay(String info) {
        PoolPayInfo payInfo = new PoolPayInfo();
        PoolUtils.jsonString2Object(info, payInfo);
        PoolSdkHelper.pay(payInfo, new PoolPayListener() {
            @Override
            public void onPaySuccess(String callbackJsonString) {
                android2Javascript("nativePoolPaySuccess", callbackJsonString);
            }

            @Override
            public void onPayFailed(String custom, String error) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("custom", "" + custom);
                    jsonObject.put("error", "" + error);
                    android2Javascript("nativePoolPayFailed", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void paymentSuccess(String custom) {
        PoolSdkHelper.paymentSuccess(mActivity, custom);
    }

    public void reportChat(String roleId, String roleName, String serverId, String serverName, int roleLevel, String
            chatChannel, String chatContent) {
        PoolSdkHelper.reportChat(roleId, roleName, serverId, serverName, roleLevel, chatChannel, chatContent);
    }

    public void setLogoutCallback() {
        PoolSdkHelper.setLogoutCallback(mLogoutListener);
    }

    public void setMatchArea(String serverId) {
        PoolSdkHelper.setMatchArea(mActivity, serverId);
    }

    /**
     * Writes each entry of the JSON object text into PoolSdkConfig, with both key and value turned
     * into strings by appending them to "".
     */
    public void setPoolSdkConfigItem(String jsonObjStr) {
        Map<Object, Object> jsonMap = new HashMap<>();
        PoolUtils.parseJsonString2Map(jsonObjStr, jsonMap);
        for (Object key : jsonMap.keySet()) {
            String realKey = key + "";
            String value = jsonMap.get(realKey) + "";
            PoolSdkConfig.setConfigKeyAndValue(realKey, value);
        }
    }

    /**
     * The dialog is shown from the UI thread, and the user's choice is sent as {"code":...,
     * "msg":...} to nativeExitDialogResult.
     */
    public void showExitDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
                    @Override
                    public void onDialogResult(int code, String msg) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", code);
                            jsonObject.put("msg", msg);
                            android2Javascript("nativeExitDialogResult", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The JSON text fills a new PoolRoleInfo. Only a success result is sent back, through
     * nativePoolRoleDataSuccess.
     */
    public void submitRoleData(String roleJsonStr) {
        PoolSdkLog.logInfo("submitRoleData:" + roleJsonStr);
        PoolRoleInfo roleInfo = new PoolRoleInfo();
        PoolUtils.jsonString2Object(roleJsonStr, roleInfo);
        PoolRoleListener roleListener = new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String successResult) {
                android2Javascript("nativePoolRoleDataSuccess", successResult);
            }
        };
        PoolSdkHelper.submitRoleData(roleInfo, roleListener);
    }

    public void switchAccount() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PoolSdkHelper.switchAccount(mActivity);
            }
        });
    }

    /**
     * Expects JSON text with "type" and "data" keys. A missing key becomes the text "null" through
     * string concatenation. The data value is turned into text and parsed a second time into the
     * event map passed to the helper.
     */
    public void trackEvent(String paramStr) {
        Map<Object, Object> jsonMap = new HashMap<>();
        PoolUtils.parseJsonString2Map(paramStr, jsonMap);
        String eventType = jsonMap.get("type") + "";
        String eventData = jsonMap.get("data") + "";
        HashMap eventMap = new HashMap<>();
        PoolUtils.parseJsonString2Map(eventData, eventMap);
        PoolSdkHelper.trackEvent(mActivity, eventType, eventMap);
    }

    // SDK 回调
    private PoolSDKCallBackListener mSdkCallBackListener = new PoolSDKCallBackListener() {
        // Every SDK status code and message is sent as {"code":..., "msg":...} to
        // nativePoolSdkCallBack.
        @Override
        public void poolSdkCallBack(int code, String msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);
                android2Javascript("nativePoolSdkCallBack", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // 登录回调
    private PoolLoginListener mLoginListener = new PoolLoginListener() {
        // The login info object is serialized to JSON text, which android2Javascript places
        // directly into the call as an object literal.
        @Override
        public void onLoginSuccess(PoolLoginInfo userInfo) {
            android2Javascript("nativePoolLoginSuccess", PoolUtils.object2JsonString(userInfo));
        }

        @Override
        public void onLoginFailed(String msg) {
            // Quoting is needed because android2Javascript pastes param into the script unchanged;
            // an unquoted message would be read as code, not as a string.
            android2Javascript("nativePoolLoginFailed", JSONObject.quote(msg));
        }
    };

    // 退出账户回调
    private PoolLogoutListener mLogoutListener = new PoolLogoutListener() {
        // Logout success is reported with no arguments.
        @Override
        public void onLogoutSuccess() {
            android2Javascript("nativePoolLogoutSuccess", "");
        }
    };

    /**
     * 获取实名认证信息
     */
    public String verifyRealName() {
        // Returns the helper's result directly to the JavaScript caller.
        return PoolSdkHelper.verifyRealName(mActivity);
    }
}
