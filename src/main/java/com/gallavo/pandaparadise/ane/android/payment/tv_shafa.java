/*
 * Each pay call initializes TVPayment with the key and secret from the bridge's JSON parameters,
 * builds a PayInfo and starts the payment from the context's activity. Every status callback is
 * logged; success, cancel and both failure statuses become payment events dispatched with the
 * order id, while other statuses are only logged.
 */
package com.gallavo.pandaparadise.ane.android.payment;

import com.gallavo.pandaparadise.ane.android.common.bridgecontext;
import com.gallavo.pandaparadise.ane.android.common.eventdispatcher;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.TVPayment;
import com.ixvevio.pay.model.OrderStatus;

import org.json.JSONObject;

/**
 * shafa tv payment (channel 34) through com.ixvevio.pay,
 * json: app_key, app_secret, name, price, quantity (default 1), notify_url, custom_data
 */
public class tv_shafa implements ianepayment {

    protected final bridgecontext m_bridge_context;

    public tv_shafa(bridgecontext ctx) {
        this.m_bridge_context = ctx;
    }

    @Override
    public void pay() throws Exception {
        final JSONObject json = m_bridge_context.jsonparameters();

        // getString and getDouble throw JSONException when a required key is missing or not
        // numeric, so pay fails before any payment starts; notify_url and custom_data default to
        // "".
        TVPayment.init(json.getString("app_key"), json.getString("app_secret"));

        final PayInfo info = new PayInfo(
                json.getString("name"),
                json.getDouble("price"),
                json.optInt("quantity", 1),
                json.optString("notify_url"),
                json.optString("custom_data"));

        TVPayment.pay(m_bridge_context.frecontext().getActivity(), info, new TVPayment.Callback() {
            @Override
            public void onStatusChanged(int status, PayInfo payinfo) {
                m_bridge_context.i("shafa payment status: " + status + ", order id: " + payinfo.getCallbackId());

                int status_event_type = pandaconst.ANE_PAY_EVENT_NONE;
                // Statuses not listed, such as STATUS_CREATE_ORDER_SUCCESS, leave
                // ANE_PAY_EVENT_NONE, so no event is dispatched for them.
                switch (status) {
                    case OrderStatus.STATUS_PAYMENT_SUCCESS:
                        status_event_type = pandaconst.ANE_PAY_EVENT_SUCCESS;
                        break;
                    case OrderStatus.STATUS_CANCELED:
                        status_event_type = pandaconst.ANE_PAY_EVENT_CANCEL;
                        break;
                    case OrderStatus.STATUS_CREATE_ORDER_FAILED:
                    case OrderStatus.STATUS_PAYMENT_FAILED:
                        status_event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                        break;
                }

                if (pandaconst.ANE_PAY_EVENT_NONE != status_event_type) {
                    eventdispatcher.asyncdispatch(
                            m_bridge_context.frecontext(),
                            status_event_type,
                            payinfo.getCallbackId());
                }
            }
        });
    }
}
