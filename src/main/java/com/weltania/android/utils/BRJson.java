/*
 * Turns any value into JSON text. wrap walks the value recursively: maps become objects,
 * collections and arrays become arrays, and text, booleans and numbers pass through. Any other
 * object becomes an object of its declared non-static fields. toJson quotes a top-level string and
 * prints anything else with String.valueOf.
 */
package com.weltania.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Turns maps, collections, arrays, plain values and other objects (their declared non-static
 * fields) into JSON text.
 */
public class BRJson {

  public static String toJson(Object target) {
    try {
      Object value = wrap(target);
      // "ab" comes out as "\"ab\""; null comes out as "null", 5 as "5".
      if (value instanceof String)
        return JSONObject.quote((String) value);
      return String.valueOf(value);
    } catch (JSONException e) {
      // JSON errors come out unchecked, e.g. a NaN or infinite number put into a JSONObject.
      throw new IllegalArgumentException(e);
    }
  }

  private static Object wrap(Object target) throws JSONException {
    if (null == target || JSONObject.NULL.equals(target))
      return JSONObject.NULL;
    if (target instanceof JSONObject || target instanceof JSONArray)
      return target;
    // A Character becomes a one-letter string.
    if (target instanceof CharSequence || target instanceof Character)
      return target.toString();
    if (target instanceof Boolean || target instanceof Number)
      return target;
    if (target instanceof Map) {
      JSONObject json = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) target).entrySet())
        json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
      return json;
    }
    if (target instanceof Collection) {
      JSONArray json = new JSONArray();
      for (Object item : (Collection<?>) target)
        json.put(wrap(item));
      return json;
    }
    if (target.getClass().isArray()) {
      JSONArray json = new JSONArray();
      // Reflection covers primitive arrays too: int[]{1, 2} becomes [1,2].
      int length = Array.getLength(target);
      for (int index = 0; index < length; ++index)
        json.put(wrap(Array.get(target, index)));
      return json;
    }
    JSONObject json = new JSONObject();
    // Only the class's own fields are read; superclass fields are left out.
    for (Field field : target.getClass().getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
        continue;
      try {
        field.setAccessible(true);
      } catch (RuntimeException e) {
        // A field that cannot be made accessible is skipped.
        continue;
      }
      try {
        // A null field is written as JSON null, so the key stays in the output.
        json.put(field.getName(), wrap(field.get(target)));
      } catch (IllegalAccessException e) {
        BRLogger.w(e);
      }
    }
    return json;
  }
}
