// Stand-in for the YunOS pay client on the TMall box (billing): the result of a payment.
package com.aliyun.pay.client;

public class YunOSPayResult {
    private final boolean payResult;
    private final String payFeedback;

    YunOSPayResult(boolean payResult, String payFeedback) {
        this.payResult = payResult;
        this.payFeedback = payFeedback;
    }

    public boolean getPayResult() {
        return payResult;
    }

    public String getPayFeedback() {
        return payFeedback;
    }
}
