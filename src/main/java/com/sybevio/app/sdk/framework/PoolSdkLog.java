/*
 * Sends SDK log lines to android.util.Log under the tag "PoolSdk"; the "" + prefix passes a null
 * message on as the text "null".
 */
package com.sybevio.app.sdk.framework;

import android.util.Log;

/**
 * All SDK logging goes to android.util.Log under one tag.
 */
public class PoolSdkLog {
    private static final String TAG = "PoolSdk";

    public static void logInfo(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }
}
