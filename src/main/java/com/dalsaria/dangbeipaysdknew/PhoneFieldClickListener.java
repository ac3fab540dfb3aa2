/*
 * Handles clicks on the phone field: it moves focus to the keypad child with id 1 and sets
 * inputFocus to 0. It then makes the phoneNubmer view fully opaque and dims the yzm view to half
 * opacity.
 */
package com.dalsaria.dangbeipaysdknew;

import android.view.View;

class PhoneFieldClickListener implements View.OnClickListener {
    private DalsaRiaPayActivity activity;
    PhoneFieldClickListener(DalsaRiaPayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.keypadLayout.findViewById(1).requestFocus();
        // With inputFocus at 0 the first branch runs, which is the reverse of the alphas the
        // code-field click sets.
        activity.inputFocus = 0;
        if (activity.inputFocus == 0){
            activity.contentLayout.findViewWithTag("yzm").setAlpha(0.5F);
            activity.contentLayout.findViewWithTag("phoneNubmer").setAlpha(1.0F);
        }
        else{
            activity.contentLayout.findViewWithTag("yzm").setAlpha(1.0F);
            activity.contentLayout.findViewWithTag("phoneNubmer").setAlpha(0.5F);
        }
    }
}
