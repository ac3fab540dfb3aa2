/*
 * Posts a prebuilt signed form body to the pay-request address. From the reply's "data" object it
 * copies "url" and "order_id" into the given PayInfo, and hands that same instance to the
 * callback.
 */
package com.ixvevio.pay.network;

import com.ixvevio.pay.PayInfo;

import org.json.JSONObject;

final class PayRequestTask extends ApiTask {

    final PayInfo payInfo;
    final String body;

    PayRequestTask(String url,  Callback callback, PayInfo payInfo, String body) {
        super(url, callback);
        this.payInfo = payInfo;
        this.body = body;
    }


    @Override
    protected Object parseData(String data) {
        return parsePayInfo(data);
    }

    protected PayInfo parsePayInfo(String data) {
        try {
            JSONObject json = new JSONObject(data);

            String callbackURL = json.getString("url");
            String orderID = json.getString("order_id");
            // Both keys are read before either setter runs, so a reply missing one leaves the
            // PayInfo unchanged.
            synchronized (this) {
                payInfo.setCallbackURL(callbackURL);
                payInfo.setCallbackId(orderID);
            }
            return payInfo;
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    @Override
    protected byte[] getBody() {
        // A non-null body makes HttpTask pick POST with a form-urlencoded Content-Type.
        return body.getBytes();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
