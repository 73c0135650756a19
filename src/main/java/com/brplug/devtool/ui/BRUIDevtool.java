/*
 * Collects log entries from any thread into a list and shows them as one text line each in an
 * AlertDialog list. invoke adds an entry and, when asked, schedules refresh on the main thread
 * through BRUtils.mainThread. show builds the adapter and dialog the first time, or when the
 * dialog is closed, and only refreshes an open dialog. refresh always rebuilds the whole list from
 * the entries, so entries added before the panel opened still appear once it does.
 */
package com.brplug.devtool.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * In-app log panel: keeps the entries it is given and lists them in a dialog, one line each.
 */
public class BRUIDevtool {
  private final Activity activity;
  /**
   * Shared between caller threads and the main thread, and every access is guarded by
   * synchronizing on the list itself.
   */
  private final List<Entry> entries = new ArrayList<>();
  /**
   * Stays null until the first show; refresh does nothing before then.
   */
  private ArrayAdapter<String> adapter;
  private AlertDialog dialog;

  public BRUIDevtool(Activity activity) {
    this.activity = activity;
  }

  /** Adds one entry; with refresh, an open panel shows it. */
  public void invoke(boolean refresh, String type, String method, long time, Object... args) {
    // Callers may add from any thread while refresh reads on the main thread, so the add takes the
    // same lock.
    synchronized (entries) {
      entries.add(new Entry(type, method, time, args));
    }
    if (refresh) {
      BRUtils.mainThread(new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
          refresh();
        }
      });
    }
  }

  public void onInvoke(String type, String method, long time, Object... args) {
    invoke(true, type, method, time, args);
  }

  /** Opens the panel, or brings an open one up to date. */
  public void show() {
    // A second show on an open dialog keeps the current adapter and only brings it up to date.
    if (null != dialog && dialog.isShowing()) {
      refresh();
      return ;
    }
    // Each new dialog gets a fresh, empty adapter. refresh fills it before create, so the dialog
    // opens with every entry already listed.
    adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
    refresh();
    dialog = new AlertDialog.Builder(activity)
        .setTitle("Devtool")
        .setAdapter(adapter, null)
        .create();
    dialog.show();
  }

  /* 用全部记录重建列表, 只在主线程调用 */
  private void refresh() {
    if (null == adapter) return ;
    // Lines are copied under the lock and the adapter is changed outside it, so the lock is never
    // held during view updates.
    List<String> lines = new ArrayList<>();
    synchronized (entries) {
      for (Entry entry : entries)
        lines.add(entry.toLine());
    }
    // Turning notify off keeps clear and addAll from each sending an update; the single
    // notifyDataSetChanged sends one and turns notify back on.
    adapter.setNotifyOnChange(false);
    adapter.clear();
    adapter.addAll(lines);
    adapter.notifyDataSetChanged();
  }

  private static class Entry {
    String type;
    String method;
    long time;
    Object[] args;

    Entry(String type, String method, long time, Object[] args) {
      this.type = type;
      this.method = method;
      this.time = time;
      this.args = args;
    }

    /** HH:mm:ss.SSS [type] method args..., nested arrays flattened, empty arguments skipped. */
    String toLine() {
      StringBuilder line = new StringBuilder();
      // The time is taken as epoch milliseconds and shown in the device's default time zone, such
      // as "12:03:45.120 [type] method".
      line.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time)));
      line.append(" [").append(type).append("] ").append(method);
      appendArgs(line, args);
      return line.toString();
    }

    /**
     * Arguments that BRUtils.isEmpty rejects are skipped. Object[] values are flattened
     * recursively, boxed primitives and strings are appended as is, and anything else is appended
     * as JSON. For example, ("a", 6, {true}) gives " a 6 true" when none counts as empty. A
     * primitive array such as int[] is not an Object[], so it goes to JSON.
     */
    private static void appendArgs(StringBuilder line, Object[] args) {
      if (null == args) return ;
      for (Object arg : args) {
        if (BRUtils.isEmpty(arg)) continue;
        if (arg instanceof Object[]) {
          appendArgs(line, (Object[]) arg);
        } else if (isPrimitive(arg)) {
          line.append(' ').append(arg);
        } else {
          line.append(' ').append(BRJson.toJson(arg));
        }
      }
    }

    private static boolean isPrimitive(Object target) {
      return target instanceof Number || target instanceof String
          || target instanceof Character || target instanceof Boolean;
    }
  }
}
