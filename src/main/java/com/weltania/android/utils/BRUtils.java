/*
 * Static helpers for the devtool: emptiness checks, the running application, dp to pixel
 * conversion, the app label and main-thread scheduling. Posted work is wrapped in Worker, so
 * failures are logged instead of thrown. callerFrame finds a caller's stack frame by searching for
 * the owning class.
 */
package com.weltania.android.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.weltania.android.core.BRCoreContext;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class BRUtils {

  /** null, empty text, an empty array, collection or map. */
  public static boolean isEmpty(Object target) {
    if (null == target)
      return true;
    if (target instanceof CharSequence)
      return ((CharSequence) target).length() == 0;
    // Arrays of any element type, primitive ones included, are checked through reflection.
    if (target.getClass().isArray())
      return Array.getLength(target) == 0;
    if (target instanceof Collection)
      return ((Collection<?>) target).isEmpty();
    if (target instanceof Map)
      return ((Map<?, ?>) target).isEmpty();
    // Any other object, e.g. the Integer 0, counts as not empty.
    return false;
  }

  public static boolean isNotEmpty(Object target) {
    return !isEmpty(target);
  }

  /** The current application, taken from ActivityThread; null when it cannot be had. */
  public static Application getApplication() {
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      // The static method is invoked with a null receiver; any failure gives null.
      return (Application) activityThread.getMethod("currentApplication").invoke(null);
    } catch (Throwable thr) {
      BRLogger.w(thr);
      return null;
    }
  }

  public static int dp2px(float dp) {
    float density = BRCoreContext.getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 rounds: 10dp at density 1.75 is 17.5, then 18.0, which gives 18 px.
    return (int) (dp * density + 0.5f);
  }

  /** The application's label. */
  public static String getAppName() {
    Context context = BRCoreContext.getContext();
    return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
  }

  public static void runDelayed(Worker worker, long delayMillis) {
    new Handler(Looper.getMainLooper()).postDelayed(worker, delayMillis);
  }

  /** Runs now when already on the main thread, else posts to the main looper. */
  public static void mainThread(Worker worker) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      // On the main thread the work runs before this method returns.
      worker.run();
    } else {
      new Handler(Looper.getMainLooper()).post(worker);
    }
  }

  public static void longToast(final String text) {
    mainThread(new Worker() {
      @Override
      protected void onRunning() throws Throwable {
        Toast.makeText(BRCoreContext.getContext(), text, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * The stack frame floor + 2 levels above the first frame of owner (its caller helper, called by
   * its log*Auto method), whatever frames the VM puts before it.
   */
  public static StackTraceElement callerFrame(Class<?> owner, int floor) {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    int index = 0;
    // If owner is not on the stack, the index runs past the end and throws.
    while (!owner.getName().equals(stack[index].getClassName()))
      index++;
    // With the first owner frame at index 3 and floor 0, the frame at index 5 is returned.
    return stack[index + 2 + floor];
  }

  /** A task whose failures are logged instead of thrown. */
  public abstract static class Worker implements Runnable {
    @Override
    public void run() {
      try {
        onRunning();
      } catch (Throwable thr) {
        BRLogger.w(thr);
      }
    }

    protected abstract void onRunning() throws Throwable;
  }
}
