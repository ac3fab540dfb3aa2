/*
 * Pairs one payment's info with the caller's callback. The app key and secret come from
 * TVPayment's static getters, not from the session. notifyStatus passes a status code along with
 * the info and does nothing when no callback was given.
 */
package com.ixvevio.pay.model;

import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.TVPayment;

public class PaySession {
    public PayInfo info; // 支付信息
    public TVPayment.Callback callback;

    public PaySession(PayInfo info, TVPayment.Callback callback) {
        this.info = info;
        this.callback = callback;
    }

    public final String getAppKey() {
        return TVPayment.getAppKey();
    }

    public final String getAppSecret() {
        return TVPayment.getAppSecret();
    }

    public final void notifyStatus(int status) {
        if (null != callback) {
            callback.onStatusChanged(status, info);
        }
    }
}
