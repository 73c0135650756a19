/*
 * Shows a floating debug button that gathers log calls and displays them in a BRUIDevtool panel.
 * Until attachDevtool runs, dispatch buffers each call as an EventRecord. attachDevtool builds the
 * panel, replays the buffer and adds the button to the current activity's window. When it does not
 * attach the panel, records becomes null, so buffering stops, dispatch forwards only to a panel
 * that exists, and caller lookup returns empty strings. Tapping the button opens the panel.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brplug.devtool.ui.BRUIDevtool;
import com.weltania.android.BRApplication;
import com.weltania.android.R;
import com.weltania.android.core.BRConfig;
import com.weltania.android.core.BRCoreContext;
import com.weltania.android.core.CurrentActivity;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BRUIDebug extends BRUIFloatBase {
  private static final String CODE_TYPE = "code";
  private static final String EVENT_TYPE = "event";
  private static BRUIDebug instance;
  
  /**
   * Replaces any existing instance each time it is called.
   */
  public static void init(Application app) {
    instance = new BRUIDebug(app);
  }
  
  public static BRUIDebug getInstance() {
    if (BRUtils.isEmpty(instance))
      init(BRUtils.getApplication());
    return instance;
  }
  
  private BRUIDebug() {
    this(BRCoreContext.getContext());
  }
  
  public BRUIDebug(Context context) {
    this(context, null);
  }
  
  public BRUIDebug(Context context, AttributeSet attr) {
    this(context, attr, 0);
  }
  
  /**
   * Fixes the float behaviour: no hiding at the edge, gravity mode 0 and full opacity while idle.
   */
  public BRUIDebug(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);
    setEdgeHide(false);
    setGravityMode(0);
    setIdleAlpha(1f);
  }
  
  @Override
  protected void initAttributes(Context context, AttributeSet attr) {
    // Sets the button size to 32dp before the base class reads its attributes.
    size = BRUtils.dp2px(32f);
    super.initAttributes(context, attr);
  }

  private List<EventRecord> records = new ArrayList<>();
  private BRUIDevtool devtool;
  private WindowManager windowManager;
  
  /**
   * Synchronized on the same object as dispatch, so no log call can interleave with the replay of
   * buffered records.
   */
  public synchronized void attachDevtool() {
    boolean allowDevtool = BRConfig.getInstance().isDevtoolEnabled();
    if (allowDevtool && BRUtils.isEmpty(this.getParent())) {
      Activity curActivity = CurrentActivity.get();
      try {
        devtool = new BRUIDevtool(curActivity);
        logCode("Extend", "", "", curActivity.getApplication() instanceof BRApplication);
        logCode("WELTANIA", "", "", "9.6.6");
        try {
          // Reads the static TAG field of the channel class by reflection; any failure, including
          // a missing field or channel, is ignored so the panel still attaches.
          Class<?> channelClass = BRCoreContext.getChannel().getClass();
          Field tagField = channelClass.getDeclaredField("TAG");
          tagField.setAccessible(true);
          logCode("Channel", "", "", tagField.get(null), BRConfig.getChannelVersion());
        } catch (Throwable ignore) {}
        // Replays each buffered record with the time it was recorded, not the time of the replay.
        for (EventRecord record : records)
          devtool.invoke(false, record.type, record.method, record.timestamp, record.args);
        WindowManager.LayoutParams params = createLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.y = 0;
        params.x = 0;
        this.windowManager = (WindowManager) curActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);
        // Returns here so that records is kept once the panel has attached successfully.
        return ;
      } catch (Throwable thr) {
        BRLogger.w(thr);
      }
    }
    // Reached when devtools are disabled, when the view already has a parent, or when attaching
    // throws.
    records = null;
  }
  
  /* 调试悬浮按钮 */
  @Override
  protected BRFloating createFloating(Context context) {
    BRFloating floating = super.createFloating(context);
    floating.setIcon(context.getDrawable(R.drawable.weltania_devtool));
    floating.setAutoHide(false);
    return floating;
  }
  
  @Override protected BRUIPanelConfig createPanelConfig() {
    return null;
  }
  
  @Override
  protected boolean onTouchIntercept(MotionEvent event) {
    return true;
  }

  @Override
  protected boolean onTap(MotionEvent event) {
    // Relies on devtool having been created by attachDevtool.
    devtool.show();
    return true;
  }
  
  public void logCode(String method, Object... args) {
    dispatch(CODE_TYPE, method, args);
  }

  public void logCodeAuto(Object... args) {
    // Example: if Foo.bar calls qux, and qux calls logCodeAuto(x), the entry method is "qux" and
    // its args are "Foo", "bar" and the array [x].
    dispatch(CODE_TYPE, callerMethod(0), callerClass(1), callerMethod(1), args);
  }

  public void logEvent(String method, Object... args) {
    dispatch(EVENT_TYPE, method, args);
  }

  public void logEventAuto(Object... args) {
    dispatch(EVENT_TYPE, callerMethod(0), callerClass(1), callerMethod(1), args);
  }

  private synchronized void dispatch(String type, String method, Object ... args) {
    // A panel takes precedence over the buffer; without either, the call is dropped.
    if (BRUtils.isNotEmpty(devtool)) {
      devtool.onInvoke(type, method, System.currentTimeMillis(), args);
    } else if (null != records) {
      records.add(new EventRecord(type, method, args));
    }
  }
  
  /* 跳过日志方法自身的栈帧, floor 为向上的调用层数 */
  private String callerMethod(int floor) {
    // Floor 0 is the method that called log*Auto, and floor 1 is its caller. This holds only when
    // log*Auto calls this helper directly.
    return null != records ? BRUtils.callerFrame(BRUIDebug.class, floor).getMethodName() : "";
  }

  private String callerClass(int floor) {
    return null != records ? BRUtils.callerFrame(BRUIDebug.class, floor).getClassName() : "";
  }
  
  private static class EventRecord {
    /**
     * Set when the record is created, so the timestamp is the time the call was buffered.
     */
    long timestamp = System.currentTimeMillis();
    String type;
    String method;
    Object[] args;
    
    public EventRecord(String type, String method, Object... args) {
      this.type = type;
      this.method = method;
      this.args = args;
    }
  }
}
