/*
 * Stores the application as the devtool's context before anything else runs, so BRCoreContext
 * needs no reflection fallback. Then it registers the callbacks that track the resumed activity.
 */
package com.weltania.android;

import android.app.Application;

import com.weltania.android.core.BRCoreContext;
import com.weltania.android.core.CurrentActivity;

/**
 * Application of the devtool: keeps its context and tracks the resumed activity.
 */
public class BRApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    BRCoreContext.setContext(this);
    registerActivityLifecycleCallbacks(new CurrentActivity());
  }
}
