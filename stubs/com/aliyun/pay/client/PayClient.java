// Stand-in for the YunOS pay client on the TMall box (billing), which no registry here serves. There
// is no YunOS pay service: every payment is refused, and the result says why.
package com.aliyun.pay.client;

import android.content.Context;
import android.os.Bundle;

public class PayClient {
    public YunOSPayResult YunPay(Context context, String order, String sign, Bundle bundle) {
        return new YunOSPayResult(false, "YunOS pay service not available: order not paid (provider "
                + bundle.getString("provider") + ")");
    }
}
