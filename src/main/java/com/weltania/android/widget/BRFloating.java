/*
 * ImageView that shows a floating button's icon; BRUIFloatBase adds one at its square size.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The icon of a floating button.
 */
public class BRFloating extends ImageView {
  private boolean autoHide = true;

  public BRFloating(Context context) {
    super(context);
  }

  public void setIcon(Drawable icon) {
    setImageDrawable(icon);
  }

  public void setAutoHide(boolean autoHide) {
    this.autoHide = autoHide;
  }
}
