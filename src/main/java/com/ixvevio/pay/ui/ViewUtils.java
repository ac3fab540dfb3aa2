/*
 * Finds a view's nearest FocusListener ancestor and computes the view's rectangle in that
 * ancestor's coordinates; a null view gives null from either method.
 */
package com.ixvevio.pay.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

class ViewUtils {

  public static FocusListener findParentContainer(View view) {
    if (view != null) {
      ViewParent p = view.getParent();
      while (p instanceof View) {
        if (p instanceof FocusListener) {
          return (FocusListener) p;
        }
        p = p.getParent();
      }
    }

    return null;
  }

  public static Rect getBoundsInContainer(View view, FocusListener container) {
    Rect bounds = null;
    if (view != null) {
      int x = view.getLeft();
      int y = view.getTop();

      ViewParent p = view.getParent();
      while (p instanceof View) {
        // The walk stops at the given container, or at the first FocusListener ancestor when none
        // is given. Each parent passed adds its left and top minus its scroll, so a view at left
        // 10 in a parent at left 50 scrolled by 20 gets x = 40.
        if (container != null ? container == p : p instanceof FocusListener)
          break;
        x += ((View) p).getLeft() - ((View) p).getScrollX();
        y += ((View) p).getTop() - ((View) p).getScrollY();
        p = p.getParent();
      }

      bounds = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    return bounds;
  }
}
