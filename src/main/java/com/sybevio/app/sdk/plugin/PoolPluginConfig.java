/*
 * Reads the asset listing plugin class names as a JSON array. It shares PoolSdkConfig's asset
 * reader. A missing file or text that is not a JSON array is logged and gives null.
 */
package com.sybevio.app.sdk.plugin;

import android.content.Context;

import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import org.json.JSONArray;

public class PoolPluginConfig {
    private static final String PLUGIN_FILE = "poolsdk_plugin.json";

    /**
     * The plugin class names in assets/poolsdk_plugin.json, or null when there is none.
     */
    public static JSONArray getPluginConfig(Context context) {
        try {
            return new JSONArray(PoolSdkConfig.readAssetsText(context, PLUGIN_FILE));
        } catch (Exception e) {
            PoolSdkLog.logError(PLUGIN_FILE + ":" + e.getMessage());
            return null;
        }
    }
}
