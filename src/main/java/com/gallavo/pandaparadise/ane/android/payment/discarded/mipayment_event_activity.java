/*
 * Runs one payment through the SDK's PayManager for the order passed as the serializable "order"
 * extra, then finishes in every case. Success dispatches ANE_PAY_EVENT_SUCCESS with the SDK's
 * order id; an SDK error dispatches ANE_PAY_EVENT_FAIL with "code: message", both to the context
 * held in CTX.
 */
package com.gallavo.pandaparadise.ane.android.payment.discarded;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.gallavo.pandaparadise.ane.android.common.eventdispatcher;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.service.PayManager;

public class mipayment_event_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		xiaomi_order order = (xiaomi_order) getIntent().getSerializableExtra("order");
		// Without an order there is nothing to pay, so failure is reported and the activity ends
		// before the SDK is called.
		if (order == null) {
			eventdispatcher.asyncdispatch(xiaomi.CTX, pandaconst.ANE_PAY_EVENT_FAIL, "no xiaomi order");
			finish();
			return;
		}

		new PayManager(this).pay(order.app_id, order.order_id, order.product_name, order.product_price,
				order.order_description, order.order_extra_data, new PayCallback() {
			@Override
			public void onSuccess(PayOrder payorder) {
				Log.i("", "xiaomi payment succeeded, order id: " + payorder.orderId);
				eventdispatcher.asyncdispatch(xiaomi.CTX, pandaconst.ANE_PAY_EVENT_SUCCESS, payorder.orderId);
				finish();
			}

			@Override
			public void onError(int code, String message) {
				Log.i("", "xiaomi payment failed, code: " + code + ", message: " + message);
				eventdispatcher.asyncdispatch(xiaomi.CTX, pandaconst.ANE_PAY_EVENT_FAIL, code + ": " + message);
				finish();
			}
		});
	}
}
