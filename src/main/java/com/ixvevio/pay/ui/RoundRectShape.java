/*
 * Repeats one radius across all eight corner values, x and y for each corner, with no inner
 * cutout.
 */
package com.ixvevio.pay.ui;

/**
 * 四角半径相同的圆角矩形
 */
class RoundRectShape extends android.graphics.drawable.shapes.RoundRectShape {
    public RoundRectShape(float radius) {
        super(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
    }
}
