/*
 * Builds one device string from eight android.os.Build fields, joined with "|" in a fixed order.
 */
package com.sybevio.app.sdk.framework;

import android.os.Build;

public class PoolReport {
    /**
     * Device build fields joined with "|"; the same on every call on one device.
     */
    public static String getBuildInfo() {
        return Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE + "|"
                + Build.PRODUCT + "|" + Build.BOARD + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT;
    }
}
