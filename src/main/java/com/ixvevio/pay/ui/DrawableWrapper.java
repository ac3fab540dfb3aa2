/*
 * A Drawable that forwards drawing, bounds, state, level, alpha, filters and size queries to one
 * wrapped Drawable. It registers itself as that drawable's callback, so the wrapped drawable's
 * invalidation and scheduling requests are re-issued as this wrapper's own. Every forwarding
 * method dereferences the wrapped drawable, so one must be set before the wrapper is used.
 */
package com.ixvevio.pay.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

class DrawableWrapper extends Drawable implements Drawable.Callback {
  private Drawable wrappedDrawable;

  public DrawableWrapper(Drawable wrapped) {
    setWrappedDrawable(wrapped);
  }

  @Override
  public void draw(Canvas canvas) {
    wrappedDrawable.draw(canvas);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // Bounds are passed down on each change, so the wrapped drawable draws in exactly the
    // wrapper's rectangle.
    wrappedDrawable.setBounds(bounds);
  }

  @Override
  public void setChangingConfigurations(int configs) {
    wrappedDrawable.setChangingConfigurations(configs);
  }

  @Override
  public int getChangingConfigurations() {
    return wrappedDrawable.getChangingConfigurations();
  }

  @Override
  public void setDither(boolean dither) {
    wrappedDrawable.setDither(dither);
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    wrappedDrawable.setFilterBitmap(filter);
  }

  @Override
  public void setAlpha(int alpha) {
    wrappedDrawable.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    wrappedDrawable.setColorFilter(cf);
  }

  @Override
  public boolean isStateful() {
    return wrappedDrawable.isStateful();
  }

  @Override
  public boolean setState(int[] stateSet) {
    return wrappedDrawable.setState(stateSet);
  }

  @Override
  public int[] getState() {
    return wrappedDrawable.getState();
  }

  @Override
  public Drawable getCurrent() {
    return wrappedDrawable.getCurrent();
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    // The non-short-circuit | makes both calls run, and the result is true if either visibility
    // changed.
    return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
  }

  @Override
  public int getOpacity() {
    return wrappedDrawable.getOpacity();
  }

  @Override
  public Region getTransparentRegion() {
    return wrappedDrawable.getTransparentRegion();
  }

  @Override
  public int getIntrinsicWidth() {
    return wrappedDrawable.getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return wrappedDrawable.getIntrinsicHeight();
  }

  @Override
  public int getMinimumWidth() {
    return wrappedDrawable.getMinimumWidth();
  }

  @Override
  public int getMinimumHeight() {
    return wrappedDrawable.getMinimumHeight();
  }

  @Override
  public boolean getPadding(Rect padding) {
    return wrappedDrawable.getPadding(padding);
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    // Requests from the wrapped drawable come back through this wrapper's own invalidate, schedule
    // and unschedule calls, so they reach whoever holds the wrapper's callback.
    invalidateSelf();
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    scheduleSelf(what, when);
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    unscheduleSelf(what);
  }

  @Override
  protected boolean onLevelChange(int level) {
    // The wrapped drawable's answer decides whether the level change is reported as needing a
    // redraw.
    return wrappedDrawable.setLevel(level);
  }

  public Drawable getWrappedDrawable() {
    return wrappedDrawable;
  }

  public void setWrappedDrawable(Drawable wrappedDrawable) {
    // The old drawable is detached first so it stops calling back into this wrapper after it is
    // replaced; null is accepted and leaves nothing attached.
    if (this.wrappedDrawable != null) {
      this.wrappedDrawable.setCallback(null);
    }

    this.wrappedDrawable = wrappedDrawable;
    if (wrappedDrawable != null) {
      wrappedDrawable.setCallback(this);
    }
  }
}
