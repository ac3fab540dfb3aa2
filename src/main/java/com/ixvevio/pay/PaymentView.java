/*
 * Contract through which payment logic drives a payment screen: its text, amount and QR code,
 * context access and closing.
 */
package com.ixvevio.pay;

import android.content.Context;

/**
 * 支付页面
 */
public interface PaymentView {
    void setSubtitle(CharSequence subtitle);

    void setAmount(double amount);

    void setHint(CharSequence hint);

    /** 显示二维码，null 表示关闭二维码 */
    void setQrCode(String content);

    Context getApplicationContext();

    void finish();
}
