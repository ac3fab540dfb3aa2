/*
 * Drives one payment page for the session found by token: it shows the name and total, requests an
 * order for the chosen channel, shows the QR code and polls the order status on the main-thread
 * handler until it is paid or failed. Outcomes reach the session as OrderStatus codes. Each retry,
 * cancel and destroy first calls stop, which removes any pending poll and cancels both callbacks
 * with PayApi, so at most one poll loop runs.
 */
package com.ixvevio.pay;

import android.os.Handler;
import android.os.Looper;

import com.ixvevio.pay.db.OrderStore;
import com.ixvevio.pay.model.OrderInfo;
import com.ixvevio.pay.model.OrderStatus;
import com.ixvevio.pay.model.PaySession;
import com.ixvevio.pay.network.PayApi;

/**
 * 支付页面的逻辑：下单、显示二维码、轮询订单状态
 */
public class PaymentPresenter {
    /* 订单状态轮询间隔（毫秒） */
    static final long POLL_INTERVAL = 3000;

    private final PaymentView view;
    private final String token;
    private final PaySession session;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int channel;
    private boolean done;

    private final PayApi.PayCallback requestCallback = new PayApi.PayCallback() {
        @Override
        public void onSuccess(Object result) {
            PayInfo info = (PayInfo) result;
            OrderStore.getInstance(view.getApplicationContext()).insertOrder(info.getCallbackId());
            session.notifyStatus(OrderStatus.STATUS_CREATE_ORDER_SUCCESS);
            view.setQrCode(info.getCallbackURL());
            // The order id is stored before polling starts, and the first poll runs POLL_INTERVAL
            // (3 s) later.
            handler.postDelayed(poll, POLL_INTERVAL);
        }

        @Override
        public void onError(int code, String message, Throwable cause) {
            session.notifyStatus(OrderStatus.STATUS_CREATE_ORDER_FAILED);
            view.setHint(message);
            view.setQrCode(null);
        }
    };

    private final PayApi.PayCallback queryCallback = new PayApi.PayCallback() {
        @Override
        public void onSuccess(Object result) {
            OrderInfo order = (OrderInfo) result;
            if (OrderInfo.STATUS_PAID == order.status) {
                done = true;
                session.notifyStatus(OrderStatus.STATUS_PAYMENT_SUCCESS);
                view.finish();
            } else if (OrderInfo.STATUS_FAILED == order.status) {
                // done stays false here, so a later cancelPayment can still report a cancel after
                // a failed attempt.
                session.notifyStatus(OrderStatus.STATUS_PAYMENT_FAILED);
                view.setHint("支付失败，请重新选择支付方式");
                view.setQrCode(null);
            } else {
                // Any other status, such as still waiting, schedules the next poll.
                handler.postDelayed(poll, POLL_INTERVAL);
            }
        }

        @Override
        public void onError(int code, String message, Throwable cause) {
            // Query errors are treated as passing: polling simply goes on.
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            PayApi.queryOrder(session.info.getCallbackId(), session.getAppKey(), session.getAppSecret(), queryCallback);
        }
    };

    public PaymentPresenter(PaymentView view, String token) {
        this.view = view;
        this.token = token;
        this.session = TVPayment.findSession(token);
        // An unknown token closes the view at once.
        if (null == session) {
            view.finish();
            return;
        }
        view.setSubtitle(session.info.getName());
        view.setAmount(session.info.getPrice() * session.info.getQuantity());
        view.setHint("请选择支付方式");
    }

    public void selectChannel(int channel) {
        this.channel = channel;
        retryPayment();
    }

    public void retryPayment() {
        // Stopping first keeps the old poll or a late reply from running alongside the new order.
        stop();
        session.info.setPayWay(channel);
        PayApi.requestPay(session.info, session.getAppKey(), session.getAppSecret(), requestCallback);
    }

    public void cancelPayment() {
        // done makes sure a cancel after success, or a second cancel, reports nothing.
        if (null != session && !done) {
            done = true;
            session.notifyStatus(OrderStatus.STATUS_CANCELED);
        }
        stop();
    }

    public void onDestroy() {
        stop();
        TVPayment.removeSession(token);
    }

    private void stop() {
        handler.removeCallbacks(poll);
        PayApi.cancel(requestCallback);
        PayApi.cancel(queryCallback);
    }
}
