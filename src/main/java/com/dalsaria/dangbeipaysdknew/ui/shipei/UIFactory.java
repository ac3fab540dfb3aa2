/*
 * Builds RelativeLayout params that place a view by left and top margins. With scale set,
 * positions are always scaled but only positive sizes are, so MATCH_PARENT (-1) and WRAP_CONTENT
 * (-2) pass through unchanged.
 */
package com.dalsaria.dangbeipaysdknew.ui.shipei;

import android.widget.RelativeLayout;

public class UIFactory {
    /**
     * 在父布局中 (x, y) 处放置 width×height 的视图；scale 为 true 时按设计稿换算到屏幕
     */
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int width, int height, boolean scale) {
        if (scale) {
            x = Axis.scaleX(x);
            y = Axis.scaleY(y);
            width = width > 0 ? Axis.scaleX(width) : width;
            height = height > 0 ? Axis.scaleY(height) : height;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }
}
