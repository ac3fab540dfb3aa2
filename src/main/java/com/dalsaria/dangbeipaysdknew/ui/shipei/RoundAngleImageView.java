/*
 * Draws the image clipped to a rounded rectangle whose corner radius is 20 design units scaled by
 * screen width. Each onDraw rebuilds the path at the view's current size, and save and restore
 * keep the clip from affecting later drawing.
 */
package com.dalsaria.dangbeipaysdknew.ui.shipei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundAngleImageView(Context context) {
        super(context);
        radius = Axis.scaleX(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
