/*
 * Swaps the background of the view whose focus changed between a focused and an unfocused
 * edit-field image from the app assets. Each change decodes the image anew with the activity's
 * shared decode options and stores the result in activity.bitmap, the field the other focus
 * listeners also write.
 */
package com.dalsaria.dangbeipaysdknew;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
class CodeFieldFocusListener implements View.OnFocusChangeListener{

    private DalsaRiaPayActivity activity;
    CodeFieldFocusListener(DalsaRiaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            // Try-with-resources closes the asset stream once it is decoded. An IOException, such
            // as a missing asset, is swallowed, so the view keeps its previous background.
            try (InputStream in = activity.assets.open("dangbeipay_edit_on.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                // The deprecated BitmapDrawable(Bitmap) constructor and setBackgroundDrawable are
                // allowed by the class-level suppression.
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        } else {
            try (InputStream in = activity.assets.open("dangbeipay_edit.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        }
    }
}
