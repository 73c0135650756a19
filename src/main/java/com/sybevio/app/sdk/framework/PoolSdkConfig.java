/*
 * Builds one flat string map of SDK settings. It reads the asset JSON, then lays every
 * SharedPreferences entry over it, so saved values win. Lookups go through that static map and
 * give "" for missing keys. The domain lists are parsed on demand from the JSON text stored under
 * "domain". saveUrlHost rewrites the host of chosen urls in both the map and the preferences, so
 * the change outlives the next read. readPoolSdkConfigData must run first, as PoolSdkHelper.init
 * does; until then every lookup gives "".
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK settings from assets/poolsdk_config.json, with the urls that the host checks saved in
 * SharedPreferences laid over them.
 */
public class PoolSdkConfig {
    private static final String CONFIG_FILE = "poolsdk_config.json";
    private static final String SP_NAME = "poolsdk_config";
    /**
     * Shared by all static methods and replaced whole on each read; setConfigKeyAndValue changes
     * it only in memory.
     */
    private static Map<String, String> configMap = new HashMap<String, String>();

    public static String readAssetsText(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decoding once at the end keeps a multibyte character intact when it is split across two
        // 4096-byte reads.
        return out.toString("UTF-8");
    }

    public static void readPoolSdkConfigData(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Nested values such as "domain" are kept as their JSON text.
            JSONObject json = new JSONObject(readAssetsText(context, CONFIG_FILE));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-string values become their text, e.g. true becomes "true" and 5 becomes "5".
                map.put(key, json.get(key).toString());
            }
        } catch (Exception e) {
            // A missing or broken asset still lets the saved preferences fill the map below.
            PoolSdkLog.logError("read " + CONFIG_FILE + " fail:" + e.getMessage());
        }
        Map<String, ?> saved = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : saved.entrySet()) {
            // Put after the asset values, so a saved key replaces the asset's value;
            // String.valueOf turns a saved boolean or number into text.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Readers see either the old map or the fully built new one, never a half-filled map.
        configMap = map;
    }

    public static String getConfigByKey(String key) {
        String value = configMap.get(key);
        return value == null ? "" : value;
    }

    public static void setConfigKeyAndValue(String key, String value) {
        configMap.put(key, value);
    }

    /**
     * The urls listed under "domain" -> key, or null when there is none.
     */
    public static List<String> getDomainArrayByKey(String key) {
        try {
            // With no "domain" key the "" text is not a JSON object and the catch returns null.
            // With {"api":["a.com","b.com"]} under domain, key "api" gives [a.com, b.com].
            JSONArray array = new JSONObject(getConfigByKey("domain")).optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (Exception e) {
            PoolSdkLog.logError("getDomainArrayByKey:" + e.getMessage());
            return null;
        }
    }

    public static void saveConfigMainUrl(Context context, String host) {
        // These three urls always get the same new host.
        saveUrlHost(context, host, "logincheckurl", "payorderurl", "paycallbackurl");
    }

    public static void saveConfigStaticUrl(Context context, String host) {
        saveUrlHost(context, host, "staticurl");
    }

    /**
     * Puts the host into each url, keeping its scheme, port and path, and keeps the result for the
     * next read.
     */
    private static void saveUrlHost(Context context, String host, String... keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            Uri uri = Uri.parse(getConfigByKey(key));
            String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
            String url = uri.buildUpon().encodedAuthority(authority).build().toString();
            setConfigKeyAndValue(key, url);
            editor.putString(key, url);
        }
        // commit writes synchronously, so the next readPoolSdkConfigData already overlays these
        // urls.
        editor.commit();
    }
}
