// Stand-in for the Alipay app pay SDK (billing), which no registry here serves. There is no Alipay
// app: every payment ends as the user cancelling it, with Alipay's result string for that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
