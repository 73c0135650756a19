/*
 * Creates the server order for one payment. Form fields come from the pay info through
 * PoolLoginChecker.toParams, plus sdkUserId, and are posted through OkHttpClientManager. Success
 * and failure both hop to the activity's UI thread. There PoolProxyPlugin is told first and the
 * listener second, so the activity must be non-null on every path.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import com.sybevio.app.sdk.plugin.PoolProxyPlugin;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates the server order for a payment: posts the pay info and the sdk user id to the order url.
 * The result reaches the listener on the activity's UI thread.
 */
public class PoolPayCreateOrder {
    private PoolPayInfo mPayInfo;
    private String mSdkUserId;
    private String mUrl;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String sdkUserId, String url) {
        this.mPayInfo = payInfo;
        this.mSdkUserId = sdkUserId;
        this.mUrl = url;
    }

    public void createOrder(final Activity activity, final PoolPayOrderListener listener) {
        HashMap<String, String> params = PoolLoginChecker.toParams(mPayInfo);
        // The key is always sent; a null user id becomes "".
        params.put("sdkUserId", mSdkUserId == null ? "" : mSdkUserId);
        PoolSdkLog.logInfo("create order:" + mUrl);
        OkHttpClientManager.getInstance().post(mUrl, params, new OkHttpClientManager.RequestCallBack() {
            @Override
            public void onFail(int responseCode, String message) {
                orderFailed(activity, listener, "create order fail:" + message);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A nonzero code fails with the answer's msg. queryId is required, and a
                    // missing one throws into the catch; productId is optional and becomes "" when
                    // absent.
                    if (json.getInt("code") != 0) {
                        orderFailed(activity, listener, json.optString("msg"));
                        return;
                    }
                    final PoolPayOrderInfo orderInfo = new PoolPayOrderInfo();
                    orderInfo.setQueryId(json.getString("queryId"));
                    orderInfo.setProductId(json.optString("productId"));
                    // Only the parsing runs inside the try. Whatever fails inside this Runnable
                    // happens later on the UI thread and does not reach orderFailed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PoolProxyPlugin.getInstance().createOrderSuccess(activity, orderInfo);
                            if (listener != null) {
                                listener.onCreateOrderSuccess(orderInfo);
                            }
                        }
                    });
                } catch (Exception e) {
                    orderFailed(activity, listener, "create order answer error:" + result);
                }
            }
        });
    }

    /**
     * Reports the failure to PoolProxyPlugin with an empty first argument and the pay info's
     * custom value, then to the listener if one was given.
     */
    private void orderFailed(final Activity activity, final PoolPayOrderListener listener, final String msg) {
        PoolSdkLog.logError(msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PoolProxyPlugin.getInstance().createOrderFail(activity, "", mPayInfo.getCustom());
                if (listener != null) {
                    listener.onCreateOrderFailed(msg);
                }
            }
        });
    }
}
