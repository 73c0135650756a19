/*
 * Application lifecycle callbacks that remember the last resumed activity, for code that needs one
 * from anywhere. Resume sets it. Pause and destroy clear it only when they concern that same
 * activity. get returns null between a pause and the next resume.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Lifecycle callbacks that remember the resumed activity.
 */
public class CurrentActivity implements Application.ActivityLifecycleCallbacks {
  /**
   * volatile so other threads see the latest reference; weak so a finished activity can still be
   * collected.
   */
  private static volatile WeakReference<Activity> current;

  /** The resumed activity, or null when none is resumed. */
  public static Activity get() {
    WeakReference<Activity> ref = current;
    return null != ref ? ref.get() : null;
  }

  private static void clear(Activity activity) {
    // If B has already resumed when A is destroyed, A's clear leaves B in place.
    if (get() == activity)
      current = null;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {
    current = new WeakReference<>(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    clear(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    clear(activity);
  }
}
