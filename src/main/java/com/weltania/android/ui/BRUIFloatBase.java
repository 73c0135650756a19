/*
 * Base of a floating button in its own window. The constructor measures the touch slop, lets the
 * subclass settle the size, then adds the icon at that square size. onTouchEvent treats a release
 * within the slop as a tap. It calls onTap only when onTouchIntercept agrees. createLayoutParams
 * gives an unfocusable, translucent application window.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * A floating button in its own window: a tap goes to onTap.
 */
public abstract class BRUIFloatBase extends FrameLayout {
  /**
   * Side length in pixels; 48dp unless set earlier.
   */
  protected int size;
  private boolean edgeHide = true;
  private int gravityMode = 1;
  private int touchSlop;
  private float downRawX;
  private float downRawY;

  public BRUIFloatBase(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);
    // The slop is scaled to the screen density.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // Runs inside the super constructor, so a subclass override sees its own fields at their
    // default values; it must set size here, because addView uses it next.
    initAttributes(context, attr);
    addView(createFloating(context), new LayoutParams(size, size));
  }

  protected void initAttributes(Context context, AttributeSet attr) {
    if (size <= 0)
      size = BRUtils.dp2px(48f);
  }

  protected BRFloating createFloating(Context context) {
    return new BRFloating(context);
  }

  public void setEdgeHide(boolean edgeHide) {
    this.edgeHide = edgeHide;
  }

  public void setGravityMode(int gravityMode) {
    this.gravityMode = gravityMode;
  }

  public void setIdleAlpha(float alpha) {
    setAlpha(alpha);
  }

  protected abstract BRUIPanelConfig createPanelConfig();

  protected abstract boolean onTouchIntercept(MotionEvent event);

  protected abstract boolean onTap(MotionEvent event);

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // Taking the down event makes the later move and up events come to this view.
        return true;
      case MotionEvent.ACTION_UP: {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        /* 未超出 touch slop 的抬起视为点击 */
        if (dx * dx + dy * dy < (float) touchSlop * touchSlop && onTouchIntercept(event))
          onTap(event);
        return true;
      }
      default:
        return super.onTouchEvent(event);
    }
  }

  protected WindowManager.LayoutParams createLayoutParams() {
    return new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT);
  }
}
