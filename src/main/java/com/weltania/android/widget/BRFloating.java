package com.weltania.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The icon of a floating button. With auto hide on, it fades to half alpha after a moment
 * without touches.
 */
public class BRFloating extends ImageView {
  private static final long HIDE_DELAY = 3000L;
  private static final float HIDE_ALPHA = 0.5f;
  private boolean autoHide = true;
  private final Runnable hideTask = new Runnable() {
    @Override
    public void run() {
      setAlpha(HIDE_ALPHA);
    }
  };

  public BRFloating(Context context) {
    super(context);
  }

  public void setIcon(Drawable icon) {
    setImageDrawable(icon);
  }

  public void setAutoHide(boolean autoHide) {
    this.autoHide = autoHide;
    resetHide();
  }

  /* 显示完整图标, 开启自动隐藏时重新计时 */
  private void resetHide() {
    removeCallbacks(hideTask);
    setAlpha(1f);
    if (autoHide && isAttachedToWindow())
      postDelayed(hideTask, HIDE_DELAY);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    resetHide();
  }

  @Override
  protected void onDetachedFromWindow() {
    removeCallbacks(hideTask);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    resetHide();
    return super.dispatchTouchEvent(event);
  }
}
