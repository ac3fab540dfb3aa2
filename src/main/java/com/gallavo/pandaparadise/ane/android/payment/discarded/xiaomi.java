/*
 * Implements a native-extension function with two modes chosen by its first argument. When that
 * argument is true, it returns whether the payment feature is supported. Otherwise it copies six
 * string arguments into a serializable order, keeps the calling context in a static field and
 * starts an activity with the order in its extras. Failures are logged rather than thrown, and the
 * payment mode returns null.
 */
package com.gallavo.pandaparadise.ane.android.payment.discarded;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

public class xiaomi implements FREFunction {

	/**
	 * Overwritten on every payment call and kept after the call returns, so it holds the context
	 * of the most recent payment request.
	 */
	public static FREContext CTX; // global FREContext
	@SuppressWarnings("unused")
	@Override
	public FREObject call(FREContext context, FREObject[] params) {

		FREObject result = null;
		boolean check_platform = false;
		if(params != null && params.length >0)
			try {
				// If reading the flag throws, the flag stays false and the call falls through to
				// the payment path.
				check_platform = params[0].getAsBool();
			} catch (Exception e1) {
				Log.e("",e1.toString());
			}
		
		try {
			if(check_platform)
			{
				Log.i("", "check platform");

				// Set first so that, if the support check below throws, the caller still receives
				// false rather than null.
				result = FREObject.newObject(false);
				result = FREObject.newObject(ThirdPayProxy.instance(context.getActivity()).isSupportFeature());
			}
			else
			{
				Log.i("", "make payment through xiaomi platform");
				CTX = context;
				Intent intent = new Intent(context.getActivity(),mipayment_event_activity.class);
				xiaomi_order order = new xiaomi_order();
				// Arguments 1 to 6 are app id, order id, name, price, description and extra data.
				// For example, [false, "123", "o1", "Gold", "600", "d", "x"] gives app_id 123 and
				// product_price 600. A non-numeric id or price, or too few arguments, jumps to the
				// catch below, so no activity is started.
				int index = 1;				
				order.app_id = Long.parseLong(params[index++].getAsString());
				order.order_id = params[index++].getAsString();
				order.product_name = params[index++].getAsString();
				order.product_price = Long.parseLong(params[index++].getAsString());
				order.order_description =  params[index++].getAsString();
				order.order_extra_data = params[index++].getAsString();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				context.getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("",e.toString());
		}		
		
		return result;
	}
}
