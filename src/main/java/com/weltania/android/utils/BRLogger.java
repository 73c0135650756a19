/*
 * Logs throwables as warnings, with their stack trace, under the tag "BRLogger".
 */
package com.weltania.android.utils;

import android.util.Log;

public class BRLogger {
  private static final String TAG = "BRLogger";

  public static void w(Throwable thr) {
    Log.w(TAG, thr);
  }
}
