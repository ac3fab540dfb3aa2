/*
 * Callback that receives a view's focus state, border and bounds.
 */
package com.ixvevio.pay.ui;

import android.graphics.Rect;

interface FocusListener {
    void onFocusChanged(boolean hasFocus, FocusBorder highlight, Rect position);
}
