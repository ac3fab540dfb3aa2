/*
 * Builds a full-screen overlay whose centred panel holds a QR image, a spinner, a hint line and
 * retry and cancel buttons. setQrCode cancels any pending load and starts PayApi.loadImage with
 * the one imageCallback. On success that callback shows the bitmap with a hint picked by channel;
 * on error it reveals and focuses retry. Retry puts the panel back into its loading state and
 * leaves reloading to the listener. Cancel aborts the pending load and then notifies the listener.
 */
package com.ixvevio.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevio.pay.network.PayApi;

/**
 * 支付页面上层的二维码浮层：加载并显示二维码，加载失败时可重试，随时可取消
 */
class QrOverlay extends FrameLayout {
    interface Listener {
        void onRetry();

        void onCancel();
    }

    private final ImageView qrView;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final TextView retryButton;
    private Listener listener;
    private int channel;
    /**
     * Using one shared instance lets PayApi.cancel find the outstanding request. The hint reads
     * channel when the image arrives, so setChannel must be called before the load succeeds.
     */
    private final PayApi.PayCallback imageCallback = new PayApi.PayCallback() {
        @Override
        public void onSuccess(Object result) {
            progressBar.setVisibility(GONE);
            // result is cast to Bitmap, so loadImage must deliver a Bitmap on success.
            qrView.setImageBitmap((Bitmap) result);
            hintView.setText(buildHintText(channel));
        }

        @Override
        public void onError(int code, String message, Throwable cause) {
            progressBar.setVisibility(GONE);
            hintView.setText("二维码加载失败");
            retryButton.setVisibility(VISIBLE);
            retryButton.requestFocus();
        }
    };

    public QrOverlay(Context context) {
        super(context);
        // Being clickable, the overlay takes touches outside the panel, so they do not reach the
        // views beneath it.
        setClickable(true);

        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundDrawable(ShapeUtils.createRoundedBackground(
                ScreenAdapter.baseInstance.scaleX(30), 0xfff7f7f7));
        addView(panel, new FrameLayout.LayoutParams(780, 950, Gravity.CENTER));

        qrView = new ImageView(context);
        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams qrLp = new FrameLayout.LayoutParams(496, 496, Gravity.CENTER_HORIZONTAL);
        qrLp.topMargin = 120;
        panel.addView(qrView, qrLp);

        // The spinner centre, 290 + 75 = 365, is within 3 pixels of the QR centre, 120 + 248 =
        // 368, so the spinner sits over the code area.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(150, 150, Gravity.CENTER_HORIZONTAL);
        progressLp.topMargin = 290;
        panel.addView(progressBar, progressLp);

        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(0xff4e4e4e);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        hintView.setText("正在生成订单");
        FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        hintLp.topMargin = 660;
        panel.addView(hintView, hintLp);

        // Hidden at first; the error callback shows it.
        retryButton = createButton(context, "重试", 0xff10aefe);
        retryButton.setVisibility(GONE);
        FrameLayout.LayoutParams retryLp = new FrameLayout.LayoutParams(260, 84, Gravity.CENTER_HORIZONTAL);
        retryLp.topMargin = 800;
        // FrameLayout moves a horizontally centred child by its left margin minus its right
        // margin, so retry shifts 300 left and cancel shifts 300 right.
        retryLp.rightMargin = 300;
        panel.addView(retryButton, retryLp);

        TextView cancelButton = createButton(context, "取消", 0xff8b8b8b);
        FrameLayout.LayoutParams cancelLp = new FrameLayout.LayoutParams(260, 84, Gravity.CENTER_HORIZONTAL);
        cancelLp.topMargin = 800;
        cancelLp.leftMargin = 300;
        panel.addView(cancelButton, cancelLp);

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the panel back into its loading look before the listener reloads, so a
                // later error starts from the same state as the first.
                retryButton.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                hintView.setText("正在生成订单");
                if (listener != null) listener.onRetry();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aborts the request tied to imageCallback before the listener runs.
                PayApi.cancel(imageCallback);
                if (listener != null) listener.onCancel();
            }
        });

        // Called only after every child is added with its layout params.
        ScreenAdapter.baseInstance.adaptView(panel);
    }

    /**
     * The buttons are focusable so that retry can take focus through requestFocus after an error.
     * The radius is 42 scaled by height, half the 84-pixel button height, which gives rounded
     * ends.
     */
    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setBackgroundDrawable(ShapeUtils.createRoundedBackground(
                ScreenAdapter.baseInstance.scaleY(42), color));
        button.setFocusable(true);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(0xffffffff);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        return button;
    }

    /**
     * Any channel other than the two named constants gets the generic scan hint.
     */
    private static CharSequence buildHintText(int channel) {
        switch (channel) {
            case PaymentDialog.CHANNEL_ALIPAY:
                return "请使用手机支付宝扫码支付";
            case PaymentDialog.CHANNEL_WECHAT:
                return "请使用手机微信扫码支付";
            default:
                return "请使用手机扫码支付";
        }
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Cancelling first stops an earlier load from landing after this one. The hint text is not
     * reset here.
     */
    public void setQrCode(String content) {
        PayApi.cancel(imageCallback);
        qrView.setImageDrawable(null);
        progressBar.setVisibility(VISIBLE);
        PayApi.loadImage(content, imageCallback);
    }
}
