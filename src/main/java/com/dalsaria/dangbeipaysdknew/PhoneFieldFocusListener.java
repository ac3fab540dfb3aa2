/*
 * Changes the background of the EditText given at construction between a focused and a plain
 * edit-field image as focus changes. The view passed to onFocusChange is not used, so the listener
 * can restyle a field other than the one it is attached to. Both images are decoded from assets
 * with the activity's decode options and stored in activity.bitmap.
 */
package com.dalsaria.dangbeipaysdknew;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
class PhoneFieldFocusListener implements View.OnFocusChangeListener{
    private DalsaRiaPayActivity activity;
    /**
     * This field is the one whose background changes, and being final it stays bound to the field
     * passed in.
     */
    private final EditText editText;
    PhoneFieldFocusListener(DalsaRiaPayActivity activity,EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            // The stream closes after decoding. An IOException is caught and dropped, so the field
            // keeps whatever background it had.
            try (InputStream in = activity.assets.open("dangbeipay_edit_on.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                editText.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        } else {
            try (InputStream in = activity.assets.open("dangbeipay_edit.png")) {
                activity.bitmap = BitmapFactory.decodeStream(in,null, DalsaRiaPayActivity.createDecodeOptions(activity));
                // On focus loss the plain image is decoded again and replaces the bitmap held in
                // activity.bitmap.
                editText.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        }
    }
}
