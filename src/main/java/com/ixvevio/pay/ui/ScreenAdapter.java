/*
 * Scales sizes given in design pixels to the real screen, with one instance per design size and
 * all instances sharing one static screen size. That size is read on the first adaptView call or
 * by updateScreenSize; until then, scaleX and scaleY return values unchanged. adaptView rewrites
 * sizes, margins, padding, text sizes and compound-drawable bounds in place, so running it twice
 * on the same tree scales that tree twice.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

class ScreenAdapter {
    private static volatile Point screenSize;
    /**
     * Keyed by Point, which compares by x and y, so equal design sizes share one instance.
     */
    private static Map instanceCache = new HashMap();

    /**
     * The 1920×1080 design size that OrderListDialog and PaymentDialog lay out in.
     */
    public static ScreenAdapter baseInstance = getInstance(1920, 1080);

    public static void updateScreenSize(Context ctx) {
        Point size = new Point();
        try {
            WindowManager wm = (WindowManager) ctx
                    .getSystemService(Context.WINDOW_SERVICE);
            // getRealSize is called by reflection; if that fails for any reason, the resources'
            // display metrics are used instead.
            Display.class.getMethod("getRealSize", Point.class)
                    .invoke(wm.getDefaultDisplay(), size);
        } catch (Exception e) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            size.x = dm.widthPixels;
            size.y = dm.heightPixels;
        }
        // Volatile, so a size recorded on one thread is seen by scale calls on other threads.
        screenSize = size;
    }

    public static ScreenAdapter getInstance(int designWidth, int designHeight) {
        Point key = new Point(designWidth, designHeight);
        if (!instanceCache.containsKey(key)) {
            synchronized (ScreenAdapter.class) {
                if (!instanceCache.containsKey(key)) {
                    instanceCache.put(key, new ScreenAdapter(
                            designWidth, designHeight));
                }
            }
        }
        return (ScreenAdapter) instanceCache.get(key);
    }

    private int designWidth;
    private int designHeight;

    private ScreenAdapter(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    public int scaleX(int designWidth) {
        if (screenSize != null) {
            // Integer division truncates: 63 on a 1280-wide screen gives 63*1280/1920 = 42.
            return designWidth * screenSize.x / this.designWidth;
        }
        return designWidth;
    }

    public int scaleY(int designHeight) {
        if (screenSize != null) {
            // For example, 224 on a 720-high screen gives 224*720/1080 = 149.33, truncated to 149.
            return designHeight * screenSize.y / this.designHeight;
        }
        return designHeight;
    }

    public void adaptActivity(Activity activity) {
        adaptView(activity.findViewById(android.R.id.content));
    }

    public void adaptDialog(Dialog dialog) {
        adaptView(dialog.findViewById(android.R.id.content));
    }

    public void adaptView(View view) {
        if (view == null) return;
        if (screenSize == null) {
            updateScreenSize(view.getContext());
        }
        do {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative
                // constants and stay unchanged.
                if (params.width > 0) params.width = scaleX(params.width);
                if (params.height > 0) params.height = scaleY(params.height);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams =
                            (ViewGroup.MarginLayoutParams) params;
                    marginParams.leftMargin = scaleX(marginParams.leftMargin);
                    marginParams.topMargin = scaleY(marginParams.topMargin);
                    marginParams.rightMargin = scaleX(marginParams.rightMargin);
                    marginParams.bottomMargin = scaleY(marginParams.bottomMargin);
                }
            }
            // 调整padding
            view.setPadding(scaleX(view.getPaddingLeft()),
                    scaleY(view.getPaddingTop()),
                    scaleX(view.getPaddingRight()),
                    scaleY(view.getPaddingBottom()));
            if (view instanceof TextView) {
                // 调整字号
                TextView textView = (TextView) view;
                // Text size is read in pixels, truncated and scaled by the width ratio only, so 45
                // becomes 30 on a 1280-wide screen.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleX((int) textView.getTextSize()));
                textView.setCompoundDrawablePadding(scaleX(
                        textView.getCompoundDrawablePadding()));
                // 设置图像大小
                Drawable[] drawables = textView.getCompoundDrawables();
                for (Drawable drawable : drawables) {
                    Rect bounds = drawable == null ? null : drawable.getBounds();
                    // Skips null slots and drawables with empty bounds; setCompoundDrawables below
                    // reapplies the bounds changed in place.
                    if (bounds == null || bounds.isEmpty()) continue;
                    bounds.set(scaleX(bounds.left), scaleY(bounds.top),
                            scaleX(bounds.right), scaleY(bounds.bottom));
                }
                textView.setCompoundDrawables(drawables[0], drawables[1],
                        drawables[2], drawables[3]);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, c = viewGroup.getChildCount(); i < c; i++) {
                    View child = viewGroup.getChildAt(i);
                    // Each child is adapted with the same rules, so the whole subtree is scaled in
                    // one pass.
                    adaptView(child);
                }
            }
        } while (false);
    }
}
