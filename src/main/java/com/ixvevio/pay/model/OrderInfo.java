/*
 * Parses one order record from an order-status JSON object into public fields and derives a
 * display label from the numeric status.
 */
package com.ixvevio.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息，由订单状态接口返回
 */
public class OrderInfo {
    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_FAILED = 2;

    public String orderNo;      // 订单号
    public String title;        // 商品名称
    public int status;          // 订单状态
    public String statusText;   // 订单状态文本
    public double amount;       // 金额（元）
    public String time;         // 下单时间

    /**
     * orderId comes from the caller, not the JSON. title, status and amount are required, and a
     * missing key throws JSONException; time falls back to an empty string through optString.
     */
    public static OrderInfo fromJson(String orderId, JSONObject json) throws JSONException {
        OrderInfo order = new OrderInfo();
        order.orderNo = orderId;
        order.title = json.getString("title");
        order.status = json.getInt("status");
        order.amount = json.getDouble("amount");
        order.time = json.optString("time");
        // A status other than 0, 1 or 2 still parses, but it gets the unknown-status label instead
        // of failing.
        switch (order.status) {
            case STATUS_UNPAID:
                order.statusText = "未支付";
                break;
            case STATUS_PAID:
                order.statusText = "已支付";
                break;
            case STATUS_FAILED:
                order.statusText = "支付失败";
                break;
            default:
                order.statusText = "未知状态";
                break;
        }
        return order;
    }
}
