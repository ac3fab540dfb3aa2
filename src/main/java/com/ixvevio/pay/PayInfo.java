/*
 * Holds one order's product data, fixed at construction, together with the pay way, QR code
 * address and order id, which are filled in later through setters. PaymentPresenter sets the pay
 * way before each order request and reads the order id for polling; the amount it shows is price ×
 * quantity, e.g. 6.0 × 1 = 6.0.
 */
package com.ixvevio.pay;

/**
 * 支付信息
 */
public class PayInfo {
    private final String name;          // 商品名称
    private final double price;         // 单价（元）
    private final int quantity;         // 数量
    private final String notifyUrl;     // 支付结果通知地址
    private final String customData;    // 自定义数据
    private int payWay;                 // 支付方式：1 支付宝，2 微信
    private String callbackURL;         // 二维码地址
    private String callbackId;          // 订单号

    public PayInfo(String name, double price, int quantity, String notifyUrl, String customData) {
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.notifyUrl = notifyUrl;
        this.customData = customData;
    }

    public String getName() { return name; }
    public double getPrice() { return price; }
    public int getQuantity() { return quantity; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getCustomData() { return customData; }

    public int getPayWay() { return payWay; }
    public void setPayWay(int payWay) { this.payWay = payWay; }

    public String getCallbackURL() { return callbackURL; }
    public void setCallbackURL(String callbackURL) { this.callbackURL = callbackURL; }

    public String getCallbackId() { return callbackId; }
    public void setCallbackId(String callbackId) { this.callbackId = callbackId; }
}
