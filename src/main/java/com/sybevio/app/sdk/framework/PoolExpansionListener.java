/*
 * Callback receiving an expansion call's result as a JSON string.
 */
package com.sybevio.app.sdk.framework;

public interface PoolExpansionListener {
    void onSuccess(String callbackJsonString);
}
