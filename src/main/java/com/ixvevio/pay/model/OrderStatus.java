/*
 * Integer outcome codes: order creation uses 1 and 2, payment uses 11 and 12, and cancellation
 * uses -1.
 */
package com.ixvevio.pay.model;

public interface OrderStatus {
    /* 已创建订单 */
    int STATUS_CREATE_ORDER_SUCCESS = 1;
    /* 创建订单出错 */
    int STATUS_CREATE_ORDER_FAILED = 2;
    /* 已支付 */
    int STATUS_PAYMENT_SUCCESS = 11;
    /* 支付失败 */
    int STATUS_PAYMENT_FAILED = 12;
    /* 取消支付 */
    int STATUS_CANCELED = -1;
}
