/*
 * Builds a landscape, full-screen payment screen entirely in code and acts as the PaymentView that
 * a PaymentPresenter fills in. onCreate builds a header with subtitle, amount and hint texts, plus
 * a lower area with Alipay, WeChat and order-history buttons. It then wires focus and click
 * handling and creates the presenter from the intent's token. Choosing a channel opens a QrOverlay
 * and tells the presenter, and the presenter's setQrCode calls then update or remove that overlay.
 * Leaving takes either two back presses within two seconds or the overlay's cancel, and both
 * cancel the payment through the presenter.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevio.pay.PaymentPresenter;
import com.ixvevio.pay.PaymentView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentActivity extends Activity implements PaymentView {

    /**
     * Intent extra key whose string value is handed to the PaymentPresenter as its token.
     */
    public static final String EXTRA_TOKEN = "token";

    private TextView subtitleView;
    private TextView amountView;
    private TextView hintView;
    private View alipayButton;
    private View wechatButton;
    private View orderHistoryButton;

    /**
     * Uptime in milliseconds of the back press that last showed the exit toast; it is zero until
     * the first such press.
     */
    private long lastBackPressTime;

    private PaymentPresenter presenter;
    /**
     * Non-null only while the QR overlay is on screen, which is what stops a second overlay from
     * being opened.
     */
    private QrOverlay loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before any content is set, and buildHeader calls
        // setContentView, so these window calls must come before initViews.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        initViews();
        // setupListeners reads the button fields that initViews assigns, so it must run second.
        setupListeners();

        final String token = getIntent().getStringExtra(EXTRA_TOKEN);
        // Created after the views because each PaymentView setter dereferences a field assigned
        // during initViews.
        presenter = new PaymentPresenter(this, token);

        // 首次布局完成后让支付宝按钮获得焦点
        alipayButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the focus request happens once, after the
                // first layout, instead of on every later layout pass.
                alipayButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                alipayButton.requestFocus();
            }
        });
    }

    private void initViews() {
        // Order matters: buildHeader sets the content view, and buildPayOptions then adds its
        // container on top of it with addContentView.
        buildHeader(this);
        buildPayOptions(this);
    }

    /**
     * 给上方头部页面设置View
     */
    private void buildHeader(Context context) {
        final FrameLayout topLayout = new FrameLayout(context);
        topLayout.setBackgroundColor(0xff1189ff);

        { // 标题
            // The header gets a fixed height of 550, and buildPayOptions starts its container 550
            // from the top so it sits below. All the literal sizes here are passed through
            // ScreenAdapter.baseInstance.adaptView at the end.
            setContentView(topLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 550));
            TextView titleText = new TextView(context);
            titleText.setGravity(Gravity.CENTER);
            titleText.setText("乐途电视支付");
            titleText.setTextColor(0xffffffff);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
            titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 91);
            titleLp.gravity = Gravity.CENTER_HORIZONTAL;
            topLayout.addView(titleText, titleLp);
        }

        { // 分隔线
            View splitLine = new View(context);
            splitLine.setBackgroundColor(0xff2597ff);
            FrameLayout.LayoutParams splitLineLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // A top margin of 91 places this one-unit line directly under the 91-high title.
            splitLineLp.topMargin = 91;
            topLayout.addView(splitLine, splitLineLp);
        }

        { // 消息文本
            TextView subTitleText = new TextView(context);
            subTitleText.setIncludeFontPadding(false);
            subTitleText.setTextColor(0xffffffff);
            subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
            subTitleText.setSingleLine(true);
            FrameLayout.LayoutParams subTitleLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            subTitleLp.gravity = Gravity.CENTER_HORIZONTAL;
            subTitleLp.topMargin = 192;
            topLayout.addView(subTitleText, subTitleLp);
            // Kept so setSubtitle can change the text later; amountView and hintView are kept the
            // same way.
            subtitleView = subTitleText;
        }

        { // 金额文本
            TextView amountText = new TextView(context);
            amountText.setIncludeFontPadding(false);
            amountText.setTextColor(0xffffffff);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 120);

            FrameLayout.LayoutParams amountTvLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            amountTvLp.gravity = Gravity.CENTER_HORIZONTAL;
            amountTvLp.topMargin = 250;
            topLayout.addView(amountText, amountTvLp);
            amountView = amountText;
        }

        { // hint提示文本
            TextView hintText = new TextView(context);
            hintText.setIncludeFontPadding(false);
            hintText.setTextColor(0xffc3dcff);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            hintText.setSingleLine(true);
            FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchored to the header's bottom edge, 30 units up, independent of the texts above.
            hintLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            hintLp.bottomMargin = 30;
            topLayout.addView(hintText, hintLp);
            hintView = hintText;
        }

        ScreenAdapter.baseInstance.adaptView(topLayout);
    }

    /**
     * 给下方支付选择页面View设置
     */
    private void buildPayOptions(Context context) {
        // The same scaleX(18) radius is used for these buttons' focus rings in setupListeners, so
        // ring and button corners match.
        float cornerRadius = ScreenAdapter.baseInstance.scaleX(18);

        ViewGroup container = new FocusHighlightLayout(context);
        FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parentLp.topMargin = 550;
        addContentView(container, parentLp);

        alipayButton = createPayOption(context, ImageLoader.getIcon(ImageLoader.Icon.ALIPAY), "支付宝");
        alipayButton.setBackgroundDrawable(ShapeUtils.createRoundedBackground(cornerRadius, 0xff00a1ea));
        alipayButton.setFocusable(true);
        // With CENTER_HORIZONTAL, FrameLayout adds leftMargin to the centred position and
        // subtracts rightMargin. Alipay therefore shifts 254 left and WeChat 254 right, so their
        // centres are 508 apart and the 429-wide buttons leave a 79-unit gap.
        FrameLayout.LayoutParams alipayLp = new FrameLayout.LayoutParams(429, 240);
        alipayLp.gravity = Gravity.CENTER_HORIZONTAL;
        alipayLp.rightMargin = 254;
        alipayLp.topMargin = 73;
        container.addView(alipayButton, alipayLp);

        wechatButton = createPayOption(context, ImageLoader.getIcon(ImageLoader.Icon.WECHAT), "微信");
        wechatButton.setBackgroundDrawable(ShapeUtils.createRoundedBackground(cornerRadius, 0xff1ec623));
        wechatButton.setFocusable(true);
        FrameLayout.LayoutParams wechatLp = new FrameLayout.LayoutParams(429, 240);
        wechatLp.gravity = Gravity.CENTER_HORIZONTAL;
        wechatLp.leftMargin = 254;
        wechatLp.topMargin = 73;
        container.addView(wechatButton, wechatLp);

        {
            TextView orderHistoryButton = new TextView(context);
            orderHistoryButton.setBackgroundDrawable(ShapeUtils.createRoundedBackground(
                    ScreenAdapter.baseInstance.scaleY(42), 0xff10aefe));
            orderHistoryButton.setIncludeFontPadding(false);
            orderHistoryButton.setFocusable(true);
            orderHistoryButton.setGravity(Gravity.CENTER);
            orderHistoryButton.setText("查看历史订单");
            orderHistoryButton.setTextColor(0xffffffff);
            orderHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

            FrameLayout.LayoutParams orderHistoryBtnLp = new FrameLayout.LayoutParams(420, 84);
            orderHistoryBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
            // A top margin of 380 places this button below the pay buttons, which end at 73 + 240
            // = 313.
            orderHistoryBtnLp.topMargin = 380;
            container.addView(orderHistoryButton, orderHistoryBtnLp);

            this.orderHistoryButton = orderHistoryButton;
        }
        ScreenAdapter.baseInstance.adaptView(container);
    }

    /**
     * Builds one pay button: a phone image with the channel icon centred on it, a title and a
     * fixed scan hint. icon must be non-null, because its size is read.
     */
    private View createPayOption(Context context, Bitmap icon, CharSequence title) {
        FrameLayout container = new FrameLayout(context);

        {
            ImageView qrPlaceholder = new ImageView(context);
            qrPlaceholder.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                    ImageLoader.getIcon(ImageLoader.Icon.PHONE)));
            qrPlaceholder.setImageBitmap(icon);
            // The padding centres the icon horizontally in the 86 by 149 image area, with its
            // vertical centre 70 from the top. For example, a 40 by 40 icon gets padding 23, 50,
            // 23, 59, and 23+40+23 = 86 while 50+40+59 = 149.
            qrPlaceholder.setPadding(
                    43 - icon.getWidth() / 2, 70 - icon.getHeight() / 2,
                    43 - icon.getWidth() / 2, 79 - icon.getHeight() / 2);

            FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(86, 149);
            imgLp.leftMargin = 49;
            imgLp.topMargin = 46;
            container.addView(qrPlaceholder, imgLp);
        }

        {
            TextView titleView = new TextView(context);
            titleView.setIncludeFontPadding(false);
            titleView.setText(title);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);

            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A left margin of 163 clears the image, which ends at 49 + 86 = 135.
            titleLp.leftMargin = 163;
            titleLp.topMargin = 50;
            container.addView(titleView, titleLp);
        }

        {
            TextView hintView = new TextView(context);
            hintView.setIncludeFontPadding(false);
            hintView.setText("手机扫码支付");
            hintView.setTextColor(0xffffffff);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

            FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            hintLp.leftMargin = 163;
            hintLp.topMargin = 133;
            container.addView(hintView, hintLp);
        }

        return container;
    }

    private void setupListeners() {
        // Gives FocusChangeHandler a focus border for each view, built on the first request and
        // cached in focusBorders.
        class FocusBehavior extends FocusChangeHandler {
            Map<View, FocusBorder> focusBorders = new HashMap<View, FocusBorder>(4);

            @Override
            public FocusBorder getFocusItem(View view) {
                FocusBorder ret = focusBorders.get(view);
                if (null == ret) {
                    float shadowRadius = ScreenAdapter.baseInstance.scaleX(25);
                    // Any other view keeps a radius of 0.
                    float cornerRadius = 0;

                    if (view == alipayButton || view == wechatButton) {
                        cornerRadius = ScreenAdapter.baseInstance.scaleX(18);
                    } else if (view == orderHistoryButton) {
                        cornerRadius = ScreenAdapter.baseInstance.scaleX(42);
                    }
                    FocusRingDrawable drawable = new FocusRingDrawable(view.getResources(),
                            ShapeUtils.createRoundedBackground(cornerRadius, 0xffffffff),
                            cornerRadius, shadowRadius, 2 * shadowRadius);

                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                    // The cast binds to -cornerRadius before the integer division, and offset
                    // moves left and right by dx and top and bottom by dy. Every outset therefore
                    // shrinks by the same amount: a radius of 18 gives -18 / 4 = -4, which pulls
                    // the ring 4 pixels inward on each side, while a radius of 0 leaves the
                    // outsets unchanged.
                    padding.offset((int)-cornerRadius / 4, (int)-cornerRadius / 4);

                    ret = new FocusBorder(drawable, padding.left, padding.top, padding.right, padding.bottom);
                    focusBorders.put(view, ret);

                    // 两个支付按钮共用同一个焦点框
                    if (view == alipayButton) {
                        // Storing the same object under the other pay button means both buttons
                        // get one shared border, and the second lookup finds it instead of
                        // building another.
                        focusBorders.put(wechatButton, ret);
                    } else if (view == wechatButton) {
                        focusBorders.put(alipayButton, ret);
                    }
                }

                return ret;
            }
        }

        FocusBehavior focusBehavior = new FocusBehavior();
        // One handler instance serves all three buttons, so they share one cache.
        alipayButton.setOnFocusChangeListener(focusBehavior);
        wechatButton.setOnFocusChangeListener(focusBehavior);
        orderHistoryButton.setOnFocusChangeListener(focusBehavior);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == alipayButton) {
                    // showLoading does nothing while an overlay already exists, so repeated clicks
                    // are ignored.
                    showLoading(PaymentDialog.CHANNEL_ALIPAY);
                } else if (v == wechatButton) {
                    showLoading(PaymentDialog.CHANNEL_WECHAT);
                } else if (v == orderHistoryButton) {
                    // A new dialog is built on each click.
                    new OrderListDialog(PaymentActivity.this).show();
                }
            }
        };

        alipayButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        orderHistoryButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideOverlayView is null-safe, so this works whether or not an overlay is open.
        hideOverlayView(loadingOverlay);
        presenter.onDestroy();
    }

    // back button handler:
    @Override
    public void onBackPressed() {
        long backPressTime = SystemClock.uptimeMillis();
        // A press more than 2000 ms after the last toast only shows the toast and records the
        // time, while a press within 2000 ms cancels and exits. Example: presses at 10000 and
        // 11500 exit (a gap of 1500), but with presses at 10000 and 12500 the second only shows
        // the toast again.
        if (backPressTime - lastBackPressTime > 2000) {
            lastBackPressTime = backPressTime;
            Toast.makeText(this, "订单未完成，确认退出？", Toast.LENGTH_SHORT).show();
        } else {
            presenter.cancelPayment();
            finish();
        }
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public final void setAmount(double amount) {
        // The amount is formatted to two decimals in the device locale, then 元 is appended at 0.3
        // size on the last character, so 12.5 shows as 12.50元.
        String amountStr = String.format(Locale.getDefault(), "%.2f", amount);
        Spannable amountSpan = new SpannableString(amountStr + "元");
        amountSpan.setSpan(new RelativeSizeSpan(0.3f), amountSpan.length() - 1, amountSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountView.setText(amountSpan);
    }

    @Override
    public final void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    @Override
    public void setQrCode(String content) {
        // Ignored when no overlay is open. Null content closes the overlay and clears the field,
        // so a later channel click can open a new one.
        if (loadingOverlay != null) {
            if (content == null) {
                hideOverlayView(loadingOverlay);
                loadingOverlay = null;
            } else {
                loadingOverlay.setQrCode(content);
            }
        }
    }

    private void showLoading(final int payChannel) {
        // Only one overlay can exist at a time, and its channel is fixed when it is created.
        if (loadingOverlay == null) {
            loadingOverlay = new QrOverlay(this);
            loadingOverlay.setBackgroundColor(0x66000000);
            loadingOverlay.setChannel(payChannel);
            loadingOverlay.setListener(new QrOverlay.Listener() {
                @Override
                public void onRetry() {
                    presenter.retryPayment();
                }

                @Override
                public void onCancel() {
                    // Cancelling from the overlay ends the whole screen, just like a confirmed
                    // back press.
                    presenter.cancelPayment();
                    finish();
                }
            });

            // loadingOverlay is assigned and attached before the presenter learns the channel, so
            // any setQrCode call that follows has an overlay to update.
            showOverlayView(loadingOverlay);
            presenter.selectChannel(payChannel);
        }
    }

    private void showOverlayView(View v) {
        if (v != null) {
            // The buttons beneath the overlay are made unfocusable so key focus stays off them;
            // hideOverlayView makes them focusable again.
            alipayButton.setFocusable(false);
            wechatButton.setFocusable(false);
            orderHistoryButton.setFocusable(false);
            addContentView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void hideOverlayView(View v) {
        if (v != null) {
            alipayButton.setFocusable(true);
            wechatButton.setFocusable(true);
            orderHistoryButton.setFocusable(true);
            ViewParent parent = v.getParent();
            // The view is removed only if it is still attached to a ViewGroup.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }
}
