/*
 * Callback the channel adapter keeps for reporting a status code and message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolSDKCallBackListener {
    void poolSdkCallBack(int code, String msg);
}
