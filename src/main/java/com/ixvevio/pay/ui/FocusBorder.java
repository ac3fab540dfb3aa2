/*
 * Holds a focus-highlight drawable and four fixed outsets. It places the drawable around a target
 * rectangle enlarged by those outsets and draws it on request.
 */
package com.ixvevio.pay.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class FocusBorder {
  private Drawable drawable;
  private final int paddingLeft, paddingTop;
  private final int paddingRight, paddingBottom;

  public FocusBorder(Drawable drawable, int paddingLeft, int paddingTop,
                                       int paddingRight, int paddingBottom) {
    this.drawable = drawable;
    this.paddingLeft = paddingLeft;
    this.paddingTop = paddingTop;
    this.paddingRight = paddingRight;
    this.paddingBottom = paddingBottom;
  }

  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
  }

  public void setBoundsFromRect(Rect rect) {
    setBounds(rect.left, rect.top, rect.right, rect.bottom);
  }

  public void setBounds(int left, int top, int right, int bottom) {
    // Example: with outsets of 10 on each side, a target of (100,100,300,200) gives drawable
    // bounds of (90,90,310,210). The drawable must be non-null.
    drawable.setBounds(left - paddingLeft, top - paddingTop,
        right + paddingRight, bottom + paddingBottom);
  }

  public void copyBounds(Rect rect) {
    drawable.copyBounds(rect);
  }

  public void draw(Canvas canvas) {
    drawable.draw(canvas);
  }
}
