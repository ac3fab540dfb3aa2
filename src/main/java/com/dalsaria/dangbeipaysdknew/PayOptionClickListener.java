/*
 * Rebuilds the activity's content area when a payment option is clicked and branches on the
 * clicked view's id. Ids 0 and 1 each show a fading QR image (activity.weixinImage or
 * activity.alipayImage), a title and an amount label. Id 2 calls activity.showNextStep(). For ids
 * 0 and 1 it also starts a thread, stored in activity.worker, that polls activity.queryPayStatus
 * for activity.orderNo about once a second and reports outcomes to activity.handler as message
 * codes. The amount comes from the first map in activity.resultList, so that list needs an entry
 * holding ZhiFuJinE.
 */
package com.dalsaria.dangbeipaysdknew;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.ui.shipei.Axis;
import com.dalsaria.dangbeipaysdknew.ui.shipei.RoundAngleImageView;
import com.dalsaria.dangbeipaysdknew.ui.shipei.UIFactory;
import com.dalsaria.dangbeipaysdknew.ui.shipei.uiUtil;

class PayOptionClickListener implements View.OnClickListener{
    DalsaRiaPayActivity activity;
    PayOptionClickListener(DalsaRiaPayActivity activity){ this.activity = activity;}
    @Override
    public void onClick(View v) {
        if (activity.contentLayout!=null) {
            // The old content is cleared so that the new image and label replace whatever the
            // previous option drew instead of stacking on it.
            activity.contentLayout.removeAllViews();
        }

        TextView payNum= new TextView(activity);
        payNum.setTextColor(Color.parseColor("#ffffff"));
        // setTextSize(float) takes sp, so the scaled pixel value from Axis.scaleY(40) is divided
        // by scaledDensity.
        payNum.setTextSize(Axis.scaleY(40) / activity.displayMetrics.scaledDensity);
        payNum.setTag("ZhiFuJinE");

        SpannableStringBuilder builder = new SpannableStringBuilder("支付金额："+ activity.resultList.get(0).get("ZhiFuJinE").toString()+" 元");
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#ff8a00"));
        // The colour span starts at 5, the length of the prefix 支付金额：, and its length is the
        // amount's length. For the amount 9.90 it covers indices 5 to 9, which leaves the trailing
        // 元 white.
        builder.setSpan(orangeSpan, 5, 5+activity.resultList.get(0).get("ZhiFuJinE").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payNum.setText(builder);
        // This is an opaque dark fill. With corner radius 80 and a zero-width stroke, the label
        // gets a rounded background with no border.
        int transparent = Color.parseColor("#1e2430");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(transparent);
        gradientDrawable.setCornerRadius(80);
        gradientDrawable.setStroke(0, 0);
        payNum.setGravity(Gravity.CENTER);
        payNum.setBackgroundDrawable(gradientDrawable);

        // Ids 0 and 1 pass identical layout arguments except the first, which is 140 larger on
        // wide screens (520 and 500 instead of 380 and 360).
        if (v.getId() == 0) {
            RoundAngleImageView qrcodePic = new RoundAngleImageView(activity);
            qrcodePic.setTag("erweima");
            qrcodePic.setBackgroundColor(Color.parseColor("#ffffff"));
            if(activity.wideScreen){
                qrcodePic.setLayoutParams(UIFactory.createRelativeLayoutParams(520, 160, 450, 450, true));
                payNum.setLayoutParams(UIFactory.createRelativeLayoutParams(500, 690-20, 500, 75, true));
            }
            else{
                qrcodePic.setLayoutParams(UIFactory.createRelativeLayoutParams(380, 160, 450, 450, true));
                payNum.setLayoutParams(UIFactory.createRelativeLayoutParams(360, 690-20, 500, 75, true));
            }
            qrcodePic.setImageDrawable(activity.weixinImage);
            // Only the QR image fades in, from alpha 0 to 1 over 700 ms. The label appears at
            // once.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(700);
            qrcodePic.startAnimation(alphaAnimation);
            activity.titleView.setText("微信扫码支付");

            activity.contentLayout.addView(qrcodePic);
            activity.contentLayout.addView(payNum);
        }

        if (v.getId() == 1) {
            RoundAngleImageView qrcodePic = new RoundAngleImageView(activity);
            qrcodePic.setBackgroundColor(Color.parseColor("#ffffff"));
            qrcodePic.setTag("erweima");
            if(activity.wideScreen){
                qrcodePic.setLayoutParams(UIFactory.createRelativeLayoutParams(520, 160, 450, 450, true));
                payNum.setLayoutParams(UIFactory.createRelativeLayoutParams(500, 690-20, 500, 75, true));
            }
            else{
                qrcodePic.setLayoutParams(UIFactory.createRelativeLayoutParams(380, 160, 450, 450, true));
                payNum.setLayoutParams(UIFactory.createRelativeLayoutParams(360, 690-20, 500, 75, true));
            }

            qrcodePic.setImageDrawable(activity.alipayImage);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(700);
            qrcodePic.startAnimation(alphaAnimation);
            activity.titleView.setText("支付宝扫码支付");

            activity.contentLayout.addView(qrcodePic);
            activity.contentLayout.addView(payNum);
        }

        // Id 2 adds no views, and the payNum label built above is never attached.
        if (v.getId() == 2) {
            activity.showNextStep();
        }

        if(v.getId() == 0){
            // The loop ends when the thread is interrupted or at one of the returns below. Each
            // pass waits about a second before it queries.
            activity.worker = new Thread() {
                @Override
                public void run() {
                    while(! Thread.interrupted() ) {
                        try { sleep(1000);} catch (InterruptedException e) {}

                        // If connectivity is lost, polling stops after code 1006 is sent to the
                        // handler.
                        if (!uiUtil.isNetworkConnected(activity)) {
                            Message msg = new Message();  msg.what = 1006;
                            activity.handler.sendMessage(msg); return;
                        }

                        // The result goes into the shared activity.pendingList field. The final
                        // argument 0 selects the same query mode that option 0 uses.
                        activity.pendingList= activity.queryPayStatus(activity,activity.orderNo,0);
                        if (activity.pendingList!=null && activity.pendingList.size()>0 && activity.pendingList.get(0).get("back").equals("null")) {
                            // SUCCESS ends polling with code 1001, and REFUND, CLOSED, REVOKED or
                            // PAYERROR end it with 1002. USERPAYING, NOTPAY and any other status
                            // let the loop poll again.
                            if (activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("SUCCESS")) {
                                Message msg = new Message();
                                msg.what = 1001;
                                activity.handler.sendMessage(msg);
                                return;
                            }
                            else {
                                if (activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("USERPAYING")||activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("NOTPAY")) {
                                    Message msg = new Message();
                                    msg.what = 1009;
                                }
                                else {
                                    if (activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("REFUND") || activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("CLOSED")
                                            || activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("REVOKED") || activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("PAYERROR")){
                                                Message msg = new Message();
                                                msg.what = 1002;
                                                activity.handler.sendMessage(msg);
                                                return;
                                            }
                                    };
                            }
                        }
                        else{
                            // When back holds anything other than the string null, the activity is
                            // finished and code 1003 is sent, which ends the thread.
                            if (! activity.pendingList.get(0).get("back").equals("null")) {
                                activity.finish();

                                Message msg = new Message();
                                msg.what = 1003;
                                activity.handler.sendMessage(msg);
                                return ;
                            }
                        };
                    }
                }
            };
            activity.worker.start();
        }

        if(v.getId() == 1){
            // This is the same loop as option 0, but it passes 1 to queryPayStatus and compares
            // numeric status strings. "2" ends polling with 1001, "1" or any other value keeps it
            // going, and there is no 1002 outcome.
            activity.worker = new Thread() {
                @Override
                public void run() {
                    while(! Thread.interrupted() ) {
                        try { sleep(1000);} catch (InterruptedException e) {}

                        if (!uiUtil.isNetworkConnected(activity)) {
                            Message msg = new Message();  msg.what = 1006;
                            activity.handler.sendMessage(msg); return;
                        }

                        activity.pendingList= activity.queryPayStatus(activity,activity.orderNo,1);
                        if (activity.pendingList!=null && activity.pendingList.size()>0 && activity.pendingList.get(0).get("back").equals("null") ) {
                            if (activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("2")) {
                                Message msg = new Message();
                                msg.what = 1001;
                                activity.handler.sendMessage(msg);
                                return;
                            }
                            else {
                                if (activity.pendingList.get(0).get("ZhiFuZhuangTai").equals("1")) {
                                    Message msg = new Message();
                                    msg.what = 1009;
                                }
                            }
                        }
                        else{
                            if (! activity.pendingList.get(0).get("back").equals("null")) {
                                activity.finish();

                                Message msg = new Message();
                                msg.what = 1003;
                                activity.handler.sendMessage(msg);
                                return;
                            }
                        };
                    }
                }
            };
            activity.worker.start();
        }
        // This runs for every id, after any polling thread has started.
        activity.setPayEnabled(true);
    }
}
