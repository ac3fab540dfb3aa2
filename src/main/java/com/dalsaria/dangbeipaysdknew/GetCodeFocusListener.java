/*
 * Switches the background of the focused view between a highlighted and a plain image while it
 * gains or loses focus. The images are opened through the activity's asset manager and decoded
 * with DalsaRiaPayActivity.createDecodeOptions. The decoded bitmap is written into the shared
 * activity.bitmap field before it is wrapped as a drawable.
 */
package com.dalsaria.dangbeipaysdknew;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

class GetCodeFocusListener implements View.OnFocusChangeListener{

    private DalsaRiaPayActivity activity;
    GetCodeFocusListener(DalsaRiaPayActivity activity) { this.activity = activity;}
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) { //获焦
            // The stream is closed automatically after decoding. Read failures are ignored and
            // leave the current background unchanged.
            try (InputStream in = activity.assets.open("dangbeipay_getyzm_on.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        } else {
            // Losing focus restores the plain image. Nothing is cached, so every focus change
            // opens and decodes an asset.
            try (InputStream in = activity.assets.open("dangbeipay_getyzm.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        }
    }
}
