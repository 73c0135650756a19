/*
 * Callback for the exit dialog's result as a code and message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int code, String msg);
}
