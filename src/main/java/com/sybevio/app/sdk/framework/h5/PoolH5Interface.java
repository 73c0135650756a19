/*
 * Keeps one bridge object for the whole process, which attaches a JavaScript interface named
 * "PoolAndroidNative" to a game WebView. initGameJavaScriptInterface stores the Activity and
 * creates a new PoolH52Native. Every page call to the interface then goes to that PoolH52Native,
 * except opening URLs and reading SDK info, which are handled here. Calls that arrive before
 * initialization return empty strings.
 */
package com.sybevio.app.sdk.framework.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoolH5Interface {

    private Activity mGameActivity;
    private PoolH52Native h52Native;

    private PoolH5Interface() {
    }

    /**
     * Created eagerly, so the null check in getInstance matters only if this field is later
     * cleared.
     */
    private static PoolH5Interface h5Instance = new PoolH5Interface();

    public static PoolH5Interface getInstance() {
        synchronized (PoolH5Interface.class) {
            if (h5Instance == null) {
                h5Instance = new PoolH5Interface();
            }
        }
        return h5Instance;
    }

    private boolean isGameActivityActive() {
        return (null != mGameActivity) && !mGameActivity.isFinishing() && !mGameActivity.isDestroyed();
    }

    /**
     * A null WebView leaves the earlier state unchanged. The inner interface object reads
     * mGameActivity and h52Native on every call, so a later init also changes which objects serve
     * interfaces already attached to earlier WebViews.
     */
    public void initGameJavaScriptInterface(Activity activity, WebView webView) {
        if (null != webView) {
            mGameActivity = activity;
            PoolAndroidNative androidNative = new PoolAndroidNative();
            h52Native = new PoolH52Native(mGameActivity, webView);
            webView.addJavascriptInterface(androidNative, "PoolAndroidNative");
        }
    }

    public void loadJs() {
    }

    private class PoolAndroidNative {
        @JavascriptInterface
        public String commonJsInterface(String method) {
            PoolSdkLog.logInfo("method:" + method);
            // Passing "" makes the dispatch choose a no-argument method.
            return h52Native != null ? h52Native.commonJsInterface(method, "") : "";
        }

        @JavascriptInterface
        public String commonJsInterface(String method, String param) {
            PoolSdkLog.logInfo("method:" + method + "---param:" + param);
            return h52Native != null ? h52Native.commonJsInterface(method, param) : "";
        }

        @JavascriptInterface
        public String commonJsInterfaceOnMain(String method, String param) {
            PoolSdkLog.logInfo("method:" + method);
            if (null != h52Native) {
                h52Native.commonJsInterfaceOnMain(method, param);
            }
            return "";
        }

        @JavascriptInterface
        public void openUrlOnWebView(final String url) {
            PoolSdkLog.logInfo("openUrlOnWebView:" + url);
            openWebView(url);
        }

        /**
         * 获取SDK信息
         */
        @JavascriptInterface
        public String getSdkInfo() {
            // Reads nine config keys into a JSON object under camel-case names. JSONObject.put
            // with a null value removes the key, so unset config values are left out. If a
            // JSONException occurs, the empty string is returned.
            String sdkInfoStr = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sdkSimpleName", PoolSdkConfig.getConfigByKey("sdksimplename"));
                jsonObject.put("sdkVersionCode", PoolSdkConfig.getConfigByKey("sdkversioncode"));
                jsonObject.put("gameSimpleName", PoolSdkConfig.getConfigByKey("gamesimplename"));
                jsonObject.put("gameChannelId", PoolSdkConfig.getConfigByKey("gamechannelid"));
                jsonObject.put("userType", PoolSdkConfig.getConfigByKey("usertype"));
                jsonObject.put("sdkClientVersion", PoolSdkConfig.getConfigByKey("sdkclientversion"));
                jsonObject.put("channelParameter1", PoolSdkConfig.getConfigByKey("channelparameter1"));
                jsonObject.put("channelParameter2", PoolSdkConfig.getConfigByKey("channelparameter2"));
                jsonObject.put("custom", PoolSdkConfig.getConfigByKey("custom"));
                sdkInfoStr = jsonObject.toString();
            } catch (JSONException e) {
                PoolSdkLog.logException(e);
            }
            return sdkInfoStr;
        }

        /**
         * 调起第三方APP
         *
         * @param url 第三方APP url
         */
        @JavascriptInterface
        public void openThirdAppFromUrl(final String url) {
            PoolSdkLog.logInfo("openThirdAppFromUrl:" + url);
            // Uses an ACTION_VIEW intent so the system chooses the app that handles the URL. A URL
            // that no app handles is only logged, and nothing happens once the Activity is
            // finishing or destroyed.
            if (isGameActivityActive()) {
                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mGameActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            PoolSdkLog.logException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each call creates a new PoolH5WebView on the UI thread for the URL; the call is skipped
     * while the Activity is finishing or destroyed.
     */
    private void openWebView(final String url) {
        if (isGameActivityActive()) {
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PoolH5WebView(mGameActivity).openUrl(url);
                }
            });
        }
    }
}
