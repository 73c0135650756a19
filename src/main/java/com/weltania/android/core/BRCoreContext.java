/*
 * Static holder of the devtool's Context, filled by BRApplication. It falls back to the running
 * application found through ActivityThread. It also hands out the shared BRConfig.
 */
package com.weltania.android.core;

import android.content.Context;

import com.weltania.android.utils.BRUtils;

/**
 * Holds the application context of the devtool and the channel config.
 */
public class BRCoreContext {
  /**
   * Holds whatever the last setContext call passed.
   */
  private static Context context;

  public static void setContext(Context ctx) {
    context = ctx;
  }

  /** The kept context, or the current application when none was kept. */
  public static Context getContext() {
    if (null != context)
      return context;
    return BRUtils.getApplication();
  }

  public static BRConfig getChannel() {
    return BRConfig.getInstance();
  }
}
