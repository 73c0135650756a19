/*
 * A single callback, called once a logout has succeeded.
 */
package com.sybevio.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
