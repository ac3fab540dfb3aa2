/*
 * Loads PNG images that sit on the class path next to this class and caches each decoded bitmap by
 * file name. Both public methods turn an enum constant into a lowercase file name and go through
 * the synchronized load.
 */
package com.ixvevio.pay.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 加载随代码打包的图片（与本类同目录的 png 资源）
 */
class ImageLoader {
    enum Icon { ALIPAY, WECHAT, PHONE }

    enum ImageType { ALIPAY_APP_ICON, ALIPAY_SCAN, WECHAT_APP_ICON, WECHAT_SCAN }

    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static Bitmap getIcon(Icon icon) {
        // For example, Icon.ALIPAY becomes icon_alipay.png.
        return load("icon_" + icon.name());
    }

    public static Bitmap loadBitmap(ImageType type) {
        return load(type.name());
    }

    private static synchronized Bitmap load(String name) {
        String file = name.toLowerCase(Locale.US) + ".png";
        Bitmap bitmap = cache.get(file);
        if (bitmap == null) {
            // A relative name resolves against this class's package. A missing resource or a
            // failed decode yields null, which is not cached, so the next call tries again.
            try (InputStream in = ImageLoader.class.getResourceAsStream(file)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) cache.put(file, bitmap);
        }
        return bitmap;
    }
}
