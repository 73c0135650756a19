/*
 * Static helpers for the SDK: the device id, an MD5 hex digest, and reflection-based conversion
 * between JSON text and plain objects or maps. Each one logs its failure and returns "", or leaves
 * its target as it was, instead of throwing.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolUtils {

    /**
     * The device id, or "" when it can't be had (no permission, no telephony).
     */
    public static String getIMEI(Context context) {
        try {
            // A missing service or permission fails inside the try and gives "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            PoolSdkLog.logError("getIMEI:" + e.getMessage());
            return "";
        }
    }

    public static String getMD5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking widens the byte to 0..255, so byte -1 prints "ff" and not "ffffffff"; 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            PoolSdkLog.logException(e);
            return "";
        }
    }

    /**
     * Puts each top-level key with its org.json value; nested objects stay JSONObject. Bad JSON
     * leaves the map as it is.
     */
    public static void parseJsonString2Map(String jsonString, Map map) {
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types: String, Integer, Boolean, JSONArray,
                // JSONObject or JSONObject.NULL.
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            PoolSdkLog.logError("parseJsonString2Map:" + e.getMessage());
        }
    }

    /**
     * Sets the object's declared fields from the same-named keys.
     */
    public static void jsonString2Object(String jsonString, Object object) {
        try {
            JSONObject json = new JSONObject(jsonString);
            for (Field field : object.getClass().getDeclaredFields()) {
                // Fields with no matching key keep their current values.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = json.get(field.getName());
                // A String field gets the value's text, e.g. 5 becomes "5". Other fields take the
                // raw value, and a value the field can't take throws, so the catch ends the loop
                // with later fields unset.
                field.set(object, field.getType() == String.class ? String.valueOf(value) : value);
            }
        } catch (Exception e) {
            PoolSdkLog.logError("jsonString2Object:" + e.getMessage());
        }
    }

    /**
     * The object's declared fields as a JSON object; null fields are left out.
     */
    public static String object2JsonString(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                // Synthetic fields, such as an inner class's outer reference, are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                json.put(field.getName(), field.get(object));
            }
        } catch (Exception e) {
            PoolSdkLog.logException(e);
        }
        // If a field fails, the fields put before it are still returned.
        return json.toString();
    }
}
