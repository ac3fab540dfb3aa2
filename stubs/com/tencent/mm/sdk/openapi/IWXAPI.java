// Stand-in for the WeChat open SDK (billing: WeChat pay), which Maven Central serves only as an .aar:
// the API object the app registers with and sends its pay request through.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
