/*
 * Builds a solid-colour ShapeDrawable from a RoundRectShape with radius r, painted in the given
 * colour.
 */
package com.ixvevio.pay.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

class ShapeUtils {
    public static Drawable createRoundedBackground(float r, int color) {
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(r));
        sd.getPaint().setColor(color);
        return sd;
    }
}
