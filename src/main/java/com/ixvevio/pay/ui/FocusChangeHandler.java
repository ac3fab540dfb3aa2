/*
 * Reports focus changes of a view to a FocusListener found through ViewUtils.findParentContainer,
 * looked up on first use and kept once found. On gaining focus it passes the subclass's border
 * from getFocusItem and the view's bounds from ViewUtils.getBoundsInContainer; on losing focus it
 * passes null for both.
 */
package com.ixvevio.pay.ui;

import android.graphics.Rect;
import android.view.View;

abstract class FocusChangeHandler implements View.OnFocusChangeListener {
    private FocusListener focusListener;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (focusListener == null) {
            focusListener = ViewUtils.findParentContainer(v);
        }
        if (focusListener != null) {
            FocusBorder highlight = null;
            Rect position = null;
            if (hasFocus) {
                highlight = getFocusItem(v);
                position = ViewUtils.getBoundsInContainer(v, focusListener);
            }
            focusListener.onFocusChanged(hasFocus, highlight, position);
        }
    }

    public abstract FocusBorder getFocusItem(View v);
}
