/*
 * Starts a payment on the channel named by the launching intent and turns each provider's answer
 * into one status event, sent through eventdispatcher to the bridge context. The two Alipay
 * channels run on a worker thread and report from there. The Dalsaria channel reports through
 * onActivityResult. The WeChat channel sends a request and waits: weixinpayentrybase stores the
 * result code in pandaconst.WXPAYCODE, and onRestart and onResume here pick it up and report it.
 * Every instance in the process shares two statics: the WeChat registration flag and the sign map
 * that pushordersign uses to drop repeated requests.
 */
package com.gallavo.pandaparadise.ane.android.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.gallavo.pandaparadise.ane.android.common.bridgecontext;
import com.gallavo.pandaparadise.ane.android.common.eventdispatcher;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class callbackactivity extends Activity {
    /**
     * Set only when the first WeChat app id is stored; later requests with the same id reuse this
     * result instead of registering again.
     */
    protected static boolean WXAPPID_REGISTERED = false;
    
    /**
     * Maps each payment sign already submitted to its trade or prepay number; no method here
     * removes entries, so a repeated sign stays rejected for as long as the process keeps this
     * map.
     */
    protected static HashMap<String, String> ORDER_SIGN_MAP = new HashMap<String, String>();
    
    protected bridgecontext m_bridge_context;
    
    /**
     * Set in onRestart and consumed in onResume, so a WeChat result is reported once, after this
     * activity comes back to the front.
     */
    protected boolean m_process_wx_pay_code;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty layout with no title keeps this activity blank while the provider's screen or
        // callback is pending.
        this.setContentView(new RelativeLayout(this));
        
        // With no bridge context there is nowhere to send events, so the activity stays open
        // without starting any payment.
        m_bridge_context = bridgecontext.create(this.getIntent());
        if (null == m_bridge_context) {
            return;
        }
        
        // An absent or unknown channel falls through the switch and starts nothing.
        switch (getIntent().getIntExtra(pandaconst.INTENT_CHANNEL, pandaconst.PAY_CHANNEL_NONE)) {
        
        // Both Alipay calls run on their own thread and call finish from there; the WeChat and
        // Dalsaria cases return at once and finish later from a callback.
        case pandaconst.PAY_CHANNEL_KIDS_ALI_APP:
            (new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            app_ali();
                        }
                    })).start();
            break;
        case pandaconst.PAY_CHANNEL_KIDS_WEIXIN_APP:
            app_weixin();
            break;
        case pandaconst.PAY_CHANNEL_ALI_TMALL_MAGIC_BOX:
            (new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            tv_ali();
                        }
                    })).start();
            break;
        case pandaconst.PAY_CHANNEL_DALSARIA_TV:
            tv_dalsaria();
            break;
        }
    }
    
    protected void tv_dalsaria() {
        // Without JSON parameters no payment starts and no event is sent.
        if (null == m_bridge_context.jsonparameters()) {
            return;
        }
        
        try {
            Intent intent = new Intent();
            intent.setClass(this, com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity.class);
            
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            
            intent.putExtra("PID", m_bridge_context.jsonparameters().getString("PID"));
            intent.putExtra("order", m_bridge_context.jsonparameters().getString("order"));
            
            // The channel constant doubles as the request code, so onActivityResult can pick out
            // this result by it.
            startActivityForResult(intent, pandaconst.PAY_CHANNEL_DALSARIA_TV);
        }
        catch(Exception e) {
            m_bridge_context.e(e);
            
            eventdispatcher.asyncdispatch(
                    m_bridge_context.frecontext(),
                    pandaconst.ANE_PAY_EVENT_EXCEPTION,
                    e.toString());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case pandaconst.PAY_CHANNEL_DALSARIA_TV:
            m_bridge_context.i("dalsaria payment result code: " + Integer.toString(resultCode));
            
            // A result other than RESULT_OK sends no event, but finish still runs below.
            if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                
                int statuseventtype = pandaconst.ANE_PAY_EVENT_NONE;
                String statuseventmsg = null;
                
                int dalsaria_rc = bundle.getInt("back");
                m_bridge_context.i("dalsaria return code: " + Integer.toString(dalsaria_rc));
                
                // Example: back 1 sends SUCCESS with a null message, back 3 sends FAIL with
                // message "3", and any code outside 0 to 3 leaves the type at NONE, so nothing is
                // sent.
                switch (dalsaria_rc) {
                case 0:
                    statuseventtype = pandaconst.ANE_PAY_EVENT_CANCEL;
                    break;
                
                case 1:
                    statuseventtype = pandaconst.ANE_PAY_EVENT_SUCCESS;
                    
                    m_bridge_context.i("dalsaria order no: " + bundle.getString("Out_trade_no"));
                    break;
                case 2:
                case 3:
                    statuseventtype = pandaconst.ANE_PAY_EVENT_FAIL;
                    statuseventmsg = Integer.toString(dalsaria_rc);
                    break;
                }
                
                if (pandaconst.ANE_PAY_EVENT_NONE != statuseventtype) {
                    eventdispatcher.asyncdispatch(
                            m_bridge_context.frecontext(),
                            statuseventtype,
                            statuseventmsg);
                }
                
            }
            break;
        }
        
        finish();
    }
    
    protected void tv_ali() {
        // Stays NONE when the order has no recognizable trade number, and an event with the NONE
        // type is still dispatched before finish.
        int status_event_type = pandaconst.ANE_PAY_EVENT_NONE;
        String details = null;
        
        try {
            String order = m_bridge_context.jsonparameters().getString("order");
            
            String trade_no = getalipaytradeno(pandaconst.PAY_CHANNEL_ALI_TMALL_MAGIC_BOX, order);
            if (null != trade_no) {
                String sign = m_bridge_context.jsonparameters().getString("sign");
                // A sign seen before returns without any event and without finishing.
                if (!pushordersign(sign, trade_no)) {
                    m_bridge_context.i(
                            "repeat alipay payment request found, alipay trade no: "
                            + trade_no
                            + ", sign: "
                            + sign);
                    
                    return;
                }
                
                Bundle bundle = new Bundle();
                bundle.putString("provider", "alipay");
                
                com.aliyun.pay.client.PayClient client = new com.aliyun.pay.client.PayClient();
                // The outcome reported is read from this call's return value: true becomes
                // SUCCESS, false becomes FAIL with the pay feedback as details.
                com.aliyun.pay.client.YunOSPayResult yunpay = client.YunPay(this, order, sign, bundle);
                m_bridge_context.i(
                        "initiate alipay payment request, alipay trade no: "
                        + trade_no
                        + ", PayClient::YunPay return value: "
                        + String.valueOf(yunpay.getPayResult()));
                
                if (yunpay.getPayResult()) {
                    status_event_type = pandaconst.ANE_PAY_EVENT_SUCCESS;
                }
                else {
                    status_event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                    details = yunpay.getPayFeedback();
                    
                    m_bridge_context.i(details);
                }
            }
        }
        catch (Exception e) {
            // The exception is logged and reported, and finish still runs below.
            status_event_type = pandaconst.ANE_PAY_EVENT_EXCEPTION;
            details = e.getMessage() + "----" + e.getLocalizedMessage(); 
            
            m_bridge_context.e(e);
        }
        
        eventdispatcher.asyncdispatch(
                m_bridge_context.frecontext(),
                status_event_type,
                details);
        
        // Runs on the worker thread started in onCreate.
        finish();
    }
    
    protected void app_ali() {
        try {
            String order = m_bridge_context.jsonparameters().getString("order");
            
            String trade_no = getalipaytradeno(pandaconst.PAY_CHANNEL_KIDS_ALI_APP, order);
            // When no trade number is found, nothing is dispatched and the activity is not
            // finished.
            if (null != trade_no) {
                // The sign is URL-encoded before both the duplicate check and the order string, so
                // the map key is the encoded form.
                String sign = URLEncoder.encode(
                        m_bridge_context.jsonparameters().getString("sign"),
                        "UTF-8");
                if (!pushordersign(sign, trade_no)) {
                    m_bridge_context.i(
                            "repeat alipay payment request found, alipay trade no: "
                            + trade_no
                            + ", sign: "
                            + sign);
                    
                    return;
                }
                
                com.alipay.sdk.app.PayTask task = new com.alipay.sdk.app.PayTask(this);
                
                // The signed string appends the quoted sign and sign_type to the order; whatever
                // string pay returns is sent as a SUCCESS event with that string as the message.
                String statuseventmsg = task.pay(order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"", true);
                m_bridge_context.i("initiate alipay payment request, alipay trade no: "
                        + trade_no
                        + ", PayTask::pay return value: "
                        + statuseventmsg);
                
                eventdispatcher.asyncdispatch(
                        m_bridge_context.frecontext(),
                        pandaconst.ANE_PAY_EVENT_SUCCESS,
                        statuseventmsg);
                
                finish();
            }
        }
        catch (Exception e) {
            m_bridge_context.e(e);
            
            eventdispatcher.asyncdispatch(
                    m_bridge_context.frecontext(),
                    pandaconst.ANE_PAY_EVENT_EXCEPTION,
                    e.toString());
            
            finish();
        }
    }
    
    protected String getalipaytradeno(int channel, String order) {
        // Patterns are tried in order and the first match wins. Example: the lower-cased order
        // 'out_trade_no="12345"&total_fee="1"' fails the first pattern because a quote follows
        // '=', matches the second as 'out_trade_no="12345', and the digit search then yields
        // "12345".
        final String[] TRADENO_PATTERNS = new String[] {
            "out_trade_no=",
            "out_trade_no=\"",
            "partner_order_no=",
            "partner_order_no=\""
        };
        
        String trade_no = null;
        for (String pattern : TRADENO_PATTERNS) {
            Pattern r = Pattern.compile(pattern + "[0-9]+");
            // Matching runs on the lower-cased order, so the case of the key does not matter,
            // while the digits returned are unaffected.
            Matcher m = r.matcher(order.toLowerCase());
            if (!m.find()) {
                continue;
            }
            
            trade_no = m.group();
            
            r = Pattern.compile("[0-9]+");
            m = r.matcher(trade_no);
            // The first match always ends in at least one digit, so this find always succeeds.
            m.find();
            trade_no = m.group();
            
            break;
        }
        
        // Null when no pattern matches.
        return trade_no;
    }
    
    protected void app_weixin() {
        // Stays NONE on the normal path, where the result arrives later through onResume; only
        // failures and exceptions are dispatched at the end of this method.
        int status_event_type = pandaconst.ANE_PAY_EVENT_NONE;
        String details = null;
        try {
            IWXAPI api = null;
            
            // check wx app id existence
            String req_app_id = m_bridge_context.jsonparameters().getString("appid");
            // Only the first request stores and registers an app id. A later request with a
            // different id, compared ignoring case, is rejected with FAIL, and one with the same
            // id skips registration.
            synchronized (pandaconst.WXAPPID) {
                if ((null != pandaconst.WXAPPID)
                        && (pandaconst.WXAPPID.length() > 0)
                        && (!pandaconst.WXAPPID.toLowerCase().equals(req_app_id.toLowerCase()))) {
                    status_event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                    details = "mutiple wx appid, old: " + pandaconst.WXAPPID + ", new: " + req_app_id;
                    m_bridge_context.i(details);
                } else if ((null == pandaconst.WXAPPID) || (0 == pandaconst.WXAPPID.length())) {
                    pandaconst.WXAPPID = req_app_id;
                    
                    api = WXAPIFactory.createWXAPI(this, null);
                    // If registration fails, the id is still stored, so later requests with the
                    // same id neither register again nor pass the check below, and they end with
                    // no event.
                    WXAPPID_REGISTERED = api.registerApp(pandaconst.WXAPPID);
                    if (WXAPPID_REGISTERED) {
                        m_bridge_context.i("appid " + pandaconst.WXAPPID + " has been registered");
                    } else {
                        status_event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                        details = "failed to register appid " + pandaconst.WXAPPID;
                        m_bridge_context.i(details);
                    }
                }
            }
            
            if ((pandaconst.ANE_PAY_EVENT_NONE == status_event_type) && WXAPPID_REGISTERED) {
                String sign = m_bridge_context.jsonparameters().getString("sign");
                String prepayid = m_bridge_context.jsonparameters().getString("prepayid");
                // The lower-cased sign is the duplicate key; a repeat only logs, sends no event
                // and leaves the activity open.
                if (pushordersign(sign.toLowerCase(), prepayid)) {
                    // The api is still null here when the app id was registered by an earlier
                    // request.
                    if (null == api) {
                        api = WXAPIFactory.createWXAPI(this, null);
                    }
                    
                    com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
                    req.appId = pandaconst.WXAPPID;
                    req.partnerId = m_bridge_context.jsonparameters().getString("partnerid");
                    req.prepayId = prepayid;
                    req.nonceStr = m_bridge_context.jsonparameters().getString("noncestr");
                    req.timeStamp = m_bridge_context.jsonparameters().getString("timestamp");
                    req.packageValue = m_bridge_context.jsonparameters().getString("package");
                    req.sign = sign;
                    
                    // On success the activity stays open, waiting for the WeChat result delivered
                    // through weixinpayentrybase.
                    if (api.sendReq(req)) {
                        m_bridge_context.i("initiate weixin payment request, prepay id: " + req.prepayId);
                    } else {
                        status_event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                        details = "fail to initiate weixin payment request, prepay id: " + req.prepayId;
                        m_bridge_context.i(details);
                    }
                } else  {
                    m_bridge_context.i(
                            "repeat weixin payment request found, prepay id: "
                            + prepayid
                            + ", sign: "
                            + sign);
                }
            }
        }
        catch (Exception e) {
            status_event_type = pandaconst.ANE_PAY_EVENT_EXCEPTION;
            details = e.toString();
            
            m_bridge_context.e(e);
        }
        
        if (pandaconst.ANE_PAY_EVENT_NONE != status_event_type) {
            eventdispatcher.asyncdispatch(
                    m_bridge_context.frecontext(),
                    status_event_type,
                    details);
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Called when the activity comes back after the WeChat screen it opened closes; a non-null
        // code means weixinpayentrybase has stored a pay result.
        m_process_wx_pay_code = (null != pandaconst.WXPAYCODE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (m_process_wx_pay_code) {
            m_process_wx_pay_code = false;
            
            // The code is cleared right after reading, so a later resume or another instance
            // cannot report the same result again.
            int wxpaycode = pandaconst.WXPAYCODE;
            pandaconst.WXPAYCODE = null;
            
            eventdispatcher.asyncdispatch(
                    m_bridge_context.frecontext(),
                    wxpaycode2statuseventtype(wxpaycode),
                    null);

            finish();
        }
    }
    
    /**
     * Returns true and records the pair only the first time a sign is seen. The check and the
     * insert share one lock because the Alipay requests call this from worker threads.
     */
    protected boolean pushordersign(String sign, String orderno) {
        boolean found_sign;
        synchronized (ORDER_SIGN_MAP) {
            found_sign = ORDER_SIGN_MAP.containsKey(sign);
            if (!found_sign) {
                ORDER_SIGN_MAP.put(sign, orderno);
            }
        }
        
        return !found_sign;
    }
    
    /**
     * Example: ERR_COMM maps to FAIL and ERR_USER_CANCEL to CANCEL, while every other code,
     * including other error codes, maps to SUCCESS.
     */
    protected int wxpaycode2statuseventtype(int wxpaycode) {
        int statuseventtype;
        if (BaseResp.ErrCode.ERR_COMM == wxpaycode){
            statuseventtype = pandaconst.ANE_PAY_EVENT_FAIL;
        } else if (BaseResp.ErrCode.ERR_USER_CANCEL == wxpaycode) {
            statuseventtype = pandaconst.ANE_PAY_EVENT_CANCEL;
        } else {
            statuseventtype = pandaconst.ANE_PAY_EVENT_SUCCESS;
        }
        
        return statuseventtype; 
    }
}
