/*
 * A frame layout that receives focus reports and draws the reported FocusBorder under its
 * children.
 */
package com.ixvevio.pay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

class FocusHighlightLayout extends FrameLayout implements FocusListener {
    private FocusBorder focus;

    public FocusHighlightLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn before the children, so they paint over it, and it is not drawn at
        // all in touch mode.
        if (focus != null && !isInTouchMode()) focus.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onFocusChanged(boolean hasFocus, FocusBorder highlight, Rect position) {
        // Losing focus, a missing border or a missing or empty rectangle clears the border;
        // invalidate then redraws in either case.
        if (hasFocus && highlight != null && position != null && !position.isEmpty()) {
            this.focus = highlight;
            this.focus.setBoundsFromRect(position);
        } else {
            this.focus = null;
        }
        invalidate();
    }
}
