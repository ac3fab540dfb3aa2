/*
 * Shows a rounded payment dialog containing a web page, a loading spinner over it, and a hint
 * naming the phone app to scan with. The channel and pay URL can be set before or after the dialog
 * is created: before onCreate they are only stored and applied there, and afterwards they update
 * the views at once. Back must be pressed twice within two seconds to close the dialog, and the
 * page can close it itself through the js2java bridge.
 */
package com.ixvevio.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

class PaymentDialog extends Dialog {
    /**
     * Channel values that buildHintText recognises; any other value gets the generic APP hint with
     * no icons.
     */
    public static final int CHANNEL_ALIPAY = 1;
    public static final int CHANNEL_WECHAT = 2;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView hintView;
    private int channel;
    private String payUrl;
    /**
     * Uptime of the last back press that showed the warning; it is 0 until the first press.
     */
    private long lastBackTime;

    public PaymentDialog(Context context) {
        super(context);
    }

    public void setChannel(int channel) {
        // hintView stays null until onCreate runs buildLayout; until then the channel is only
        // stored.
        if (hintView != null) this.hintView.setText(buildHintText(channel));
        this.channel = channel;
    }

    public void setPayUrl(String payUrl) {
        if (webView != null) this.webView.loadUrl(payUrl);
        this.payUrl = payUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
                ScreenAdapter.baseInstance.scaleX(30)
        ));
        drawable.getPaint().setColor(0xfff7f7f7);
        getWindow().setBackgroundDrawable(drawable);
        // The views must exist before setupWebView runs and before the stored channel and URL are
        // applied.
        buildLayout();
        setupWebView();
        // Applies values stored by setChannel or setPayUrl before creation; a channel of 0 leaves
        // the hint empty.
        if (channel > 0) hintView.setText(buildHintText(channel));
        if (payUrl != null) webView.loadUrl(payUrl);
    }

    @Override
    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        // Example: a press at 10,000 ms warns, and a press at 11,500 ms (1,500 ms later) closes. A
        // press at 12,100 ms (2,100 ms later) would have warned again.
        if (now - lastBackTime > 2000) {
            Toast.makeText(getContext(), "订单未完成，确认退出？", Toast.LENGTH_SHORT).show();
            this.lastBackTime = now;
        } else {
            super.onBackPressed();
        }
    }

    private void buildLayout() {
        Context ctx = getContext();
        FrameLayout root = new FrameLayout(ctx);
        // 设置框体大小
        int width = 780;
        int height = 950;
        // These are design pixels that adaptView scales at the end of this method; for example,
        // 780×950 becomes 520×633 on a 1280×720 screen.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height,
                Gravity.CENTER);
        // 设置内容框
        setContentView(root, rootParams);
        // 设置标题
        {
            TextView textView = new TextView(ctx);
            textView.setIncludeFontPadding(false);
            textView.setText("付款");
            textView.setTextColor(0xff444444);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = 60;
            root.addView(textView, lp);
        }
        // 设置WebView
        {
            webView = new WebView(ctx);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(496,
                    496, Gravity.CENTER_HORIZONTAL);
            lp.topMargin = 177;
            // Added before the progress bar, so the bar draws over the page until it is hidden.
            root.addView(webView, lp);
        }
        // 显示载入进度，作为WebView尚未完成渲染时的占位符
        {
            progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(150,
                    150, Gravity.CENTER_HORIZONTAL);
            lp.topMargin = 350;
            root.addView(progressBar, lp);
        }
        // 提示底部文本
        {
            hintView = new TextView(ctx);
            hintView.setIncludeFontPadding(false);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(0xff4e4e4e);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL
            );
            lp.topMargin = 744;
            root.addView(hintView, lp);
        }
        // Scales the whole tree once, including the root's own size from setContentView. The
        // hint's inline images are spans, not compound drawables, so buildHintText scales them
        // itself.
        ScreenAdapter.baseInstance.adaptView(root);
    }

    /**
     * The three texts differ only in the app name. Their two img tags, icon and scan, are resolved
     * by the image getter below into bitmaps chosen by channel.
     */
    private CharSequence buildHintText(final int channel) {
        String text;
        switch (channel) {
            case CHANNEL_ALIPAY:
                text = String.format(
                        "启动手机 <img src=\"icon\"/> %s，选择「<img src=\"scan\" /> 扫一扫」"
                                + "<br><br>对准屏幕上的二维码进行支付",
                        "支付宝");
                break;
            case CHANNEL_WECHAT:
                text = String.format(
                        "启动手机 <img src=\"icon\"/> %s，选择「<img src=\"scan\" /> 扫一扫」"
                                + "<br><br>对准屏幕上的二维码进行支付",
                        "微信");
                break;
            default:
                text = String.format(
                        "启动手机 <img src=\"icon\"/> %s，选择「<img src=\"scan\" /> 扫一扫」"
                                + "<br><br>对准屏幕上的二维码进行支付",
                        "APP");
                break;
        }
        return Html.fromHtml(text, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Bitmap bitmap = null;
                switch (channel) {
                    case CHANNEL_ALIPAY:
                        if ("icon".equals(source)) {
                            bitmap = ImageLoader.loadBitmap(
                                    ImageLoader.ImageType.ALIPAY_APP_ICON);
                        } else if ("scan".equals(source)) {
                            bitmap = ImageLoader.loadBitmap(
                                    ImageLoader.ImageType.ALIPAY_SCAN);
                        }
                        break;
                    case CHANNEL_WECHAT:
                        if ("icon".equals(source)) {
                            bitmap = ImageLoader.loadBitmap(
                                    ImageLoader.ImageType.WECHAT_APP_ICON);
                        } else if ("scan".equals(source)) {
                            bitmap = ImageLoader.loadBitmap(
                                    ImageLoader.ImageType.WECHAT_SCAN);
                        }
                        break;
                }
                // The bounds are scaled from the bitmap's pixel size; for example, a 60×60 bitmap
                // on a 1280×720 screen becomes 40×40.
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(
                            getContext().getResources(), bitmap);
                    drawable.setBounds(0, 0,
                            ScreenAdapter.baseInstance.scaleX(bitmap.getWidth()),
                            ScreenAdapter.baseInstance.scaleY(bitmap.getHeight()));
                    return drawable;
                } else {
                    // Unknown channels or sources get a drawable with zero-size bounds, so the img
                    // tag takes no visible space.
                    return new ColorDrawable(0); // transparent
                }
            }
        }, null);
    }

    private void setupWebView() {
        // Page script can call js2java.back() to close the dialog.
        webView.addJavascriptInterface(new JsBridge(), "js2java");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading any page whose certificate check
                // fails.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once the page reports full progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public class JsBridge {
        @JavascriptInterface
        public void back() {
            dismiss();
        }
    }
}
