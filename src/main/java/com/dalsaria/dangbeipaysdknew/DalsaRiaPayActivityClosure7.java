package com.dalsaria.dangbeipaysdknew;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.IOException;

@SuppressWarnings("deprecation")
class DalsaRiaPayActivityClosure7 implements View.OnFocusChangeListener{

    private DalsaRiaPayActivity activity;
    DalsaRiaPayActivityClosure7(DalsaRiaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            try {
                activity.bitmap = BitmapFactory.decodeStream(activity.assets.open("dangbeipay_edit_on.png"),null, DalsaRiaPayActivity.createDecodeOptions(activity));
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        } else {
            try {
                activity.bitmap = BitmapFactory.decodeStream(activity.assets.open("dangbeipay_edit.png"),null, DalsaRiaPayActivity.createDecodeOptions(activity));
                v.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
            } catch (IOException e) {
            }
        }
    }
}
