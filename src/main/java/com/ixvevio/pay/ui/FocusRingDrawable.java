/*
 * Draws a focus ring: a shadowed rounded rectangle with the wrapped ring drawable on top, both
 * inset from the bounds by the shadow size. onBoundsChange computes the inset rectangle that draw
 * and the wrapped drawable share. getPadding reports a fixed margin, taken from maxShadowSize, on
 * all four sides.
 */
package com.ixvevio.pay.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 焦点框：白色圆角框（被包装的 Drawable）及其外侧阴影。
 * padding 为焦点框超出按钮的部分：阴影加上露出的白框。
 */
class FocusRingDrawable extends DrawableWrapper {
    private final float cornerRadius;
    private final float shadowSize;
    private final int padding;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public FocusRingDrawable(Resources resources, Drawable ring, float cornerRadius,
                             float shadowSize, float maxShadowSize) {
        super(ring);
        this.cornerRadius = cornerRadius;
        this.shadowSize = shadowSize;
        // Rounded up so the padding covers a fractional shadow, e.g. 7.2 gives 8. It comes from
        // maxShadowSize, so the padding does not change when shadowSize is smaller.
        this.padding = (int) Math.ceil(maxShadowSize);
        shadowPaint.setColor(0xffffffff);
        shadowPaint.setShadowLayer(shadowSize, 0, 0, 0x66000000);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(ringBounds, cornerRadius, cornerRadius, shadowPaint);
        super.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Insetting by shadowSize leaves room for the blur inside the bounds, e.g. bounds
        // 0,0,100,60 with shadow 6 give 6,6,94,54.
        ringBounds.set(bounds.left + shadowSize, bounds.top + shadowSize,
                bounds.right - shadowSize, bounds.bottom - shadowSize);
        // The wrapped drawable takes integer bounds, so the float rectangle is rounded first.
        Rect ring = new Rect();
        ringBounds.round(ring);
        getWrappedDrawable().setBounds(ring);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(this.padding, this.padding, this.padding, this.padding);
        return true;
    }
}
