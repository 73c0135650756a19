/*
 * Sends log entries to a separate devtools app through its content provider, inserting one row per
 * call at a URI built from the type and the method. The constructor launches that app's debug
 * activity and, 2 seconds later, logs the startup entries; if launching throws, enabled becomes
 * false and every later dispatch returns without inserting anything. dispatch also counts
 * "onUpRole" entries, and on the third one it schedules a one-time permission test. That test
 * starts this file's DebugActivity for a result and, one second later, requests storage
 * permission. ping and requestStoragePermission are exposed to JavaScript and run their work on
 * the main thread.
 */
package com.weltania.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.weltania.android.BRApplication;
import com.weltania.android.core.BRConfig;
import com.weltania.android.core.BRCoreContext;
import com.weltania.android.core.CurrentActivity;

import java.lang.reflect.Field;

public class BRDevtool {
  private static final String DEVTOOLS_PACKAGE = "com.weltania.devtools";
  private static final String PROVIDER_URI = "content://com.weltania.devtools.Provider";
  private static final String CODE_TYPE = "code";
  private static final String EVENT_TYPE = "event";

  /**
   * Replaces any existing instance, and getInstance calls it only while instance is empty.
   */
  public static void init(Application app) {
    instance = new BRDevtool(app);
  }

  public static BRDevtool getInstance() {
    if (BRUtils.isEmpty(instance)) init(BRUtils.getApplication());
    return instance;
  }

  private static BRDevtool instance = null;
  private ContentResolver resolver;
  private String packageName = "";
  private String appName = "";
  private boolean enabled = true;
  private int upRoleCount = 0;
  private BRUtils.Worker permissionWorker;

  private BRDevtool(final Application app) {
    try {
      Intent intent = new Intent();
      intent.setClassName(DEVTOOLS_PACKAGE, DEVTOOLS_PACKAGE + ".ui.DebugActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      app.startActivity(intent);
      // Reached only if starting the devtools activity did not throw, so resolver stays null
      // whenever enabled is false.
      resolver = app.getContentResolver();
      packageName = app.getPackageName();
      appName = BRUtils.getAppName();
      // The startup entries are sent 2000 ms later, on a worker.
      BRUtils.runDelayed(new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
          /* 开发|游戏 判断 */
          if (app instanceof BRApplication)
            onLoad(true);
          logEvent("WeltaNia", "9.6.4");
          try {
            Class<?> channelClass = BRCoreContext.getChannel().getClass();
            Field tagField = channelClass.getDeclaredField("TAG");
            tagField.setAccessible(true);
            // Logs the static TAG of the channel class, read by reflection, together with the
            // channel ID; failures are logged, not thrown.
            getInstance().logEvent("Channel", tagField.get(null), BRConfig.getChannelId());
          } catch (Throwable thr) {
            BRLogger.w(thr);
          }
        }
      }, 2000L);
    } catch (Throwable thr) {
      enabled = false;
      BRLogger.w(thr);
    }
  }
  
  public boolean isEnabled() {
    return enabled;
  }

  private void onLoad(boolean extended) {
    logCodeAuto(extended);
  }
  
  public void logEvent(String method, Object ... args) {
    dispatch(EVENT_TYPE, method, args);
  }
  
  public void logEventAuto(Object ... args) {
    dispatch(EVENT_TYPE, callerMethod(0), callerClass(1), callerMethod(1), args);
  }
  
  private BRUtils.Worker createPermissionTask() {
    // The activity is captured when the task is built, which is 3 seconds before it runs, so both
    // inner steps act on that activity even if another one is current by then.
    final Activity activity = CurrentActivity.get();
    final BRUtils.Worker notifyWorker = new BRUtils.Worker() {
      @Override
      protected void onRunning() throws Throwable {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          activity.requestPermissions(perms, PERMISSION_CODE);
        } else {
          BRUtils.longToast("请使用版本高于6.0的设备测试该功能.");
        }
        BRUtils.longToast("测试结束, 请手动点击设备返回功能完善测试");
      }
    };
    return new BRUtils.Worker() {
      @Override
      protected void onRunning() throws Throwable {
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivityForResult(intent, PERMISSION_CODE);
        // The permission request follows 1000 ms after DebugActivity is started, and both use
        // request code 130.
        BRUtils.runDelayed(notifyWorker, 1000L);
      }
    };
  }

  private static final int PERMISSION_CODE = 130;
  
  public void logCodeAuto(Object ... args) {
    dispatch(CODE_TYPE, callerMethod(0), callerClass(1), callerMethod(1), args);
  }
  
  private void dispatch(String type, String method, Object ... args) {
    try {
      if (!isEnabled()) return ;
      // The URI is PROVIDER_URI followed by the type and the method; for example,
      // logEvent("Channel") posts to PROVIDER_URI + "/event/Channel".
      resolver.insert(buildUri(type, method), buildValues(args));
      if ("onUpRole".equals(method)) {
        upRoleCount++;
        /* 第3次上报角色后, 3s延时启动权限测试, 且只触发一次 */
        if (BRUtils.isEmpty(permissionWorker) && upRoleCount == 3) {
          permissionWorker = createPermissionTask();
          BRUtils.runDelayed(permissionWorker, 3000L);
          BRUtils.longToast("3s后将进行测试, 5s内请勿操作游戏");
        }
      }
    } catch (Throwable thr) {
      BRLogger.w(thr);
    }
  }
  
  /* 跳过日志方法自身的栈帧, floor 为向上的调用层数 */
  private String callerMethod(int floor) {
    // Same frame as callerClass: floor 0 is the caller of log*Auto, and floor 1 is that
    // caller's caller.
    return isEnabled() ? BRUtils.callerFrame(BRDevtool.class, floor).getMethodName() : "";
  }
  
  private String callerClass(int floor) {
    return isEnabled() ? BRUtils.callerFrame(BRDevtool.class, floor).getClassName() : "";
  }
  
  private Uri buildUri(String type, String method) {
    return Uri.parse(String.format("%s/%s/%s", PROVIDER_URI, type, method));
  }
  
  /**
   * Fills data[0] with the time, data[1] with the package name and data[2] with the app name; the
   * args take the keys that follow. Example: args "Foo", "bar" and [true, null, obj] give
   * data[3]="Foo", data[4]="bar", data[5]="true" and data[6]=JSON of obj. Empty values are skipped
   * and use no index.
   */
  private ContentValues buildValues(Object ... args) {
    ContentValues contentValues = new ContentValues();
    int idx = 0;
    contentValues.put(String.format("data[%d]", idx++), System.currentTimeMillis());
    contentValues.put(String.format("data[%d]", idx++), packageName);
    contentValues.put(String.format("data[%d]", idx++), appName);
    for (int index =0; index < args.length; ++index) {
      if (BRUtils.isEmpty(args[index])) continue;
      String key = String.format("data[%d]", idx++);
      if (isPrimitive(args[index])) {
        contentValues.put(key, String.valueOf(args[index]));
      } else if (args[index] instanceof Object[]) {
        // Gives back the key that was just claimed, so the first array element uses it and an
        // empty array leaves no gap. Only one level is flattened, and nested arrays go to JSON.
        idx--;
        for (Object element : (Object[]) args[index]) {
          if (BRUtils.isEmpty(element)) continue;
          key = String.format("data[%d]", idx++);
          if (isPrimitive(element)) {
            contentValues.put(key, String.valueOf(element));
          } else {
            contentValues.put(key, BRJson.toJson(element));
          }
        }
      } else {
        contentValues.put(key, BRJson.toJson(args[index]));
      }
    }
    return contentValues;
  }

  /**
   * Boxed primitives and strings are stored as String.valueOf text; anything else is stored as
   * JSON.
   */
  private boolean isPrimitive(Object target) {
    return target instanceof Integer || target instanceof Byte
        || target instanceof Long || target instanceof Double
        || target instanceof Float || target instanceof Character
        || target instanceof Short || target instanceof String
        || target instanceof Boolean;
  }
  
  /** 在主线程执行一个空任务 */
  @JavascriptInterface
  public void ping() {
    BRUtils.mainThread(new BRUtils.Worker() {
      @Override
      protected void onRunning() throws Throwable {}
    });
  }
  
  /** 请求SD卡读写权限 */
  @JavascriptInterface
  public void requestStoragePermission() {
    // JavascriptInterface methods are called off the main thread, so the permission request is
    // posted to it.
    BRUtils.mainThread(new BRUtils.Worker() {
      @Override
      protected void onRunning() throws Throwable {
        Activity activity = CurrentActivity.get();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
          activity.requestPermissions(perms, PERMISSION_CODE);
        } else {
          BRUtils.longToast("请使用Android版本高于6.0设备测试该功能.");
        }
      }
    });
  }
  
  /**
   * Started by createPermissionTask with request code 130.
   */
  public static class DebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The activity finishes immediately, and the caller only sees the result.
      setResult(RESULT_OK, new Intent());
      finish();
    }
  }
}
