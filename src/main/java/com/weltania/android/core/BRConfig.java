/*
 * Reads three channel keys from the manifest meta-data. Nothing is cached, so each call asks the
 * package manager again. Every lookup gives text, with "" for an absent key or any failure. The
 * single instance only serves isDevtoolEnabled; the other getters are static.
 */
package com.weltania.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltania.android.utils.BRLogger;

/**
 * Channel settings, read from the application's manifest meta-data on every call.
 */
public class BRConfig {
  public static final String TAG = "BRConfig";
  private static final String KEY_DEVTOOL = "weltania_devtool";
  private static final String KEY_CHANNEL_ID = "weltania_channel_id";
  private static final String KEY_CHANNEL_VERSION = "weltania_channel_version";
  private static final BRConfig instance = new BRConfig();

  public static BRConfig getInstance() {
    return instance;
  }

  /** True when weltania_devtool is the boolean true or the text "true". */
  public boolean isDevtoolEnabled() {
    // Surrounding spaces and case are ignored, so " TRUE " counts; an absent key gives "", which
    // is false.
    return "true".equalsIgnoreCase(readMeta(KEY_DEVTOOL).trim());
  }

  public static String getChannelId() {
    return readMeta(KEY_CHANNEL_ID);
  }

  public static String getChannelVersion() {
    return readMeta(KEY_CHANNEL_VERSION);
  }

  /* aapt may store a value as a boolean or a number, so the value is taken as text; "" when absent */
  private static String readMeta(String key) {
    try {
      Context context = BRCoreContext.getContext();
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = info.metaData;
      // get(key) is null both when the key is absent and when it maps to null.
      if (null == metaData || null == metaData.get(key))
        return "";
      return String.valueOf(metaData.get(key));
    } catch (Throwable thr) {
      BRLogger.w(thr);
      return "";
    }
  }
}
