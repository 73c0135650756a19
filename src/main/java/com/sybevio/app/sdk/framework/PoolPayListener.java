/*
 * Callbacks for a payment's outcome: one string on success, two on failure.
 */
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String callbackJsonString);

    void onPayFailed(String custom, String error);
}
