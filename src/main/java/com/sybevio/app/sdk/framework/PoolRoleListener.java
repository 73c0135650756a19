/*
 * Callback that receives the result of a role-data submit as text.
 */
package com.sybevio.app.sdk.framework;

public interface PoolRoleListener {
    void onRoleDataSuccess(String successResult);
}
