/*
 * Turns the "data" string of an order-status reply into an OrderInfo for the order id given at
 * construction. No body is sent, so HttpTask issues a GET and every parameter travels in the URL
 * query.
 */
package com.ixvevio.pay.network;

import com.ixvevio.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * 查询订单状态的网络请求任务
 */
final class OrderStatusTask extends ApiTask {
    final String orderId;

    OrderStatusTask(String url, Callback callback, String orderId) {
        super(url, callback);
        this.orderId = orderId;
    }


    @Override
    protected Object parseData(String data) {
        return parseOrder(data);
    }

    protected OrderInfo parseOrder(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return OrderInfo.fromJson(orderId,json);
        } catch (Throwable e) {
            // A JSONException leaves here unwrapped and ends in HttpTask.request's catch-all as
            // ERROR_NETWORK.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
