/*
 * Receives the intent WeChat delivers back to the app and passes it to an IWXAPI built for
 * pandaconst.WXAPPID, which calls onReq or onResp on this activity. For a pay response, onResp
 * stores the error code in pandaconst.WXPAYCODE, where callbackactivity reads it on its next
 * resume, and then finishes. When no app id is stored, the intent is not handled and the activity
 * stays open.
 */
package com.gallavo.pandaparadise.ane.android.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.gallavo.pandaparadise.ane.android.common.anelogger;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class weixinpayentrybase extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout dynamic_layout = new RelativeLayout(this);
        dynamic_layout.setBackgroundColor(Color.RED);

        setContentView(dynamic_layout);

        // The API needs the app id stored by callbackactivity; without it nothing is parsed.
        if (null != pandaconst.WXAPPID && 0 < pandaconst.WXAPPID.length()) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, pandaconst.WXAPPID);
            if (null != wxapi) {
                wxapi.handleIntent(getIntent(), this);
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        anelogger.i("****** weixinpayentrybase::onNewIntent ******");
        
        super.onNewIntent(intent);

        if (null != pandaconst.WXAPPID && 0 < pandaconst.WXAPPID.length()) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, pandaconst.WXAPPID);
            if (null != wxapi) {
                // setIntent makes getIntent return this latest intent rather than the one that
                // first created the activity.
                setIntent(intent);
                wxapi.handleIntent(intent, this);
            }
        }
    }
    
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5 is the pay response type
        if (5 == resp.getType()) {
            // Only the pay response type sets the code that callbackactivity turns into an event.
            pandaconst.WXPAYCODE = resp.errCode;
            anelogger.i("wx pay response, type: "
                    + Integer.toString(resp.getType())
                    + ", error code: "
                    + Integer.toString(resp.errCode)
                    + ", error msg: "
                    + resp.errStr
                    + ", transaction: "
                    + resp.transaction
                    + ", open id: "
                    + resp.openId);
        }
        
        // Every response, pay or not, closes this activity.
        finish();
    }
}
