package com.weltania.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * A floating button in its own window: a tap goes to onTap, a drag moves the window.
 */
public abstract class BRUIFloatBase extends FrameLayout {
  protected int size;
  private boolean edgeHide = true;
  private int gravityMode = 1;
  private int touchSlop;
  private float downRawX;
  private float downRawY;
  private int downParamX;
  private int downParamY;
  private boolean dragging;

  public BRUIFloatBase(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
      case MotionEvent.ACTION_DOWN: {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        dragging = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
          downParamX = ((WindowManager.LayoutParams) params).x;
          downParamY = ((WindowManager.LayoutParams) params).y;
        }
        return true;
      }
      case MotionEvent.ACTION_MOVE: {
        if (!dragging && movedBeyondSlop(event))
          dragging = true;
        if (dragging)
          moveWindow(event);
        return true;
      }
      case MotionEvent.ACTION_UP: {
        if (!dragging && !movedBeyondSlop(event)) {
          if (onTouchIntercept(event))
            onTap(event);
        } else {
          moveWindow(event);
        }
        dragging = false;
        return true;
      }
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  private boolean movedBeyondSlop(MotionEvent event) {
    float dx = event.getRawX() - downRawX;
    float dy = event.getRawY() - downRawY;
    return dx * dx + dy * dy >= (float) touchSlop * touchSlop;
  }

  /* 按按下时的位置加上手指位移更新悬浮窗 */
  private void moveWindow(MotionEvent event) {
    ViewGroup.LayoutParams params = getLayoutParams();
    if (!(params instanceof WindowManager.LayoutParams) || !isAttachedToWindow())
      return;
    WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
    windowParams.x = downParamX + (int) (event.getRawX() - downRawX);
    windowParams.y = downParamY + (int) (event.getRawY() - downRawY);
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    windowManager.updateViewLayout(this, windowParams);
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
