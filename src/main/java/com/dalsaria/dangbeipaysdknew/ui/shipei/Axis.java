/*
 * Scales 1920×1080 design coordinates to system screen pixels, truncating: on a 1280×720 screen
 * scaleX(480) gives 480 × 1280 / 1920 = 320.
 */
package com.dalsaria.dangbeipaysdknew.ui.shipei;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：把 1920×1080 设计稿上的尺寸换算到当前屏幕
 */
public class Axis {
    public static int scaleX(int x) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return x * dm.widthPixels / 1920;
    }

    public static int scaleY(int y) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return y * dm.heightPixels / 1080;
    }
}
