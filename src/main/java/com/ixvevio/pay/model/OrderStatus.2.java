package com.ixvevio.pay.model;

/**
 * 订单状态
 */
public interface OrderStatus {
    /**
     * 取消订单
     */
    int STATUS_CANCELED = -1;
    /**
     * 订单创建成功
     */
    int STATUS_CREATE_ORDER_SUCCESS = 1;
    /**
     * 订单创建失败
     */
    int STATUS_CREATE_ORDER_FAILED = 2;

    /**
     * 订单支付成功
     */
    int STATUS_PAYMENT_SUCCESS = 11;

    /**
     * 订单支付失败
     */
    int STATUS_PAYMENT_FAILED = 12;
}
