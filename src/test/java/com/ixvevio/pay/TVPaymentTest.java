/*
 * Runs the TVPayment flow against a local PayServer, whose address reaches PayApi through a system
 * property. TVPayment.pay starts PaymentActivity. Picking a channel there creates an order, stores
 * it in OrderStore and shows its QR code. When the server marks that order paid, a success status
 * arrives and the activity finishes. Other tests cover cancelling, the history dialog with its
 * per-row status requests, and PaymentPresenter driven through a recording view. Each status
 * change is appended to statuses.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.findText;
import static testsupport.Waits.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvevio.pay.db.OrderStore;
import com.ixvevio.pay.model.OrderStatus;
import com.ixvevio.pay.network.PayApi;
import com.ixvevio.pay.ui.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class TVPaymentTest {
    private PayServer server;
    /**
     * Synchronized because the callback and the waitFor polls may run on different threads.
     * Statuses are kept in arrival order, which cancelStopsThePayment relies on.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        server.addShop("shop", "secret");
        // PayApi takes its host from this property. tearDown clears it and stops the server, so no
        // later test reaches a stopped server.
        System.setProperty(PayApi.HOST_PROPERTY, server.host());
        // The credentials must match the shop registered on the server, or requests fail with a
        // signature error.
        TVPayment.init("shop", "secret");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(PayApi.HOST_PROPERTY);
        server.stop();
    }

    private Intent startPayment() {
        // Price 3.5 times quantity 2 gives the total 7.00元 that payWith expects on screen.
        TVPayment.pay(host, new PayInfo("金币礼包", 3.5, 2, "http://notify.example/pay", "{\"uid\":7}"),
                new TVPayment.Callback() {
                    @Override
                    public void onStatusChanged(int status, PayInfo info) {
                        statuses.add(status);
                    }
                });
        // pay only asks to start the activity; the Intent the shadow recorded is returned for
        // Robolectric to launch.
        return shadowOf(host).getNextStartedActivity();
    }

    private PaymentActivity open() {
        return Robolectric.buildActivity(PaymentActivity.class, startPayment()).setup().get();
    }

    /**
     * Depth-first search for the ImageView whose bitmap is 168 pixels wide. That width tells the
     * QR code apart from other images on the screen.
     */
    private static ImageView findQrImage(View root) {
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap().getWidth() == 168) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = findQrImage(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a channel on the payment screen; returns the order the pay API created, once its QR code shows. */
    private String pick(final PaymentActivity activity, String channel) {
        final View root = activity.getWindow().getDecorView();
        ((View) findText(root, channel).getParent()).performClick();
        waitFor(() -> statuses.contains(OrderStatus.STATUS_CREATE_ORDER_SUCCESS) && findQrImage(root) != null);
        // The newest order is the last one in the stored list, since the order was created by this
        // click.
        List orders = OrderStore.getInstance(activity).loadOrders();
        return (String) orders.get(orders.size() - 1);
    }

    private void payWith(String channel, String paymentType) {
        PaymentActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "金币礼包"));
        assertNotNull(findText(root, "7.00元"));

        String orderId = pick(activity, channel);
        // The channel label decides payment_type: 支付宝 sends "1", 微信 sends "2".
        assertEquals(paymentType, server.order(orderId).params.get("payment_type"));
        // Creating the order alone does not end the screen; it stays open until payment.
        assertFalse(activity.isFinishing());

        // Only the server-side change is made here; the activity learns of it on its own, then
        // reports success and finishes.
        server.markPaid(orderId);
        waitFor(() -> statuses.contains(OrderStatus.STATUS_PAYMENT_SUCCESS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payWithAlipay() {
        payWith("支付宝", "1");
    }

    @Test
    public void payWithWechat() {
        payWith("微信", "2");
    }

    @Test
    public void cancelStopsThePayment() {
        PaymentActivity activity = open();
        String orderId = pick(activity, "支付宝");

        // Cancelling finishes the activity at once.
        findText(activity.getWindow().getDecorView(), "取消").performClick();
        assertTrue(activity.isFinishing());
        server.markPaid(orderId);
        // Ten seconds of looper time give any pending status check the chance to run after the
        // server marks the order paid.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // Index 0 holds the create-order success pick waited for. After it only CANCELED may
        // follow, so no payment success is reported for a cancelled payment.
        assertEquals(Collections.singletonList(OrderStatus.STATUS_CANCELED),
                statuses.subList(1, statuses.size()));
    }

    /**
     * Creates an order through PayApi with payWay 2 and no screen, then stores its callback id in
     * OrderStore so the history lists it. The callback id serves as the order id.
     */
    private String createOrder() {
        final PayInfo[] created = new PayInfo[1];
        PayInfo info = new PayInfo("月卡", 30, 1, "", "");
        info.setPayWay(2);
        PayApi.requestPay(info, "shop", "secret", new PayApi.PayCallback() {
            @Override
            public void onSuccess(Object result) { created[0] = (PayInfo) result; }

            @Override
            public void onError(int code, String message, Throwable cause) { }
        });
        waitFor(() -> created[0] != null);
        OrderStore.getInstance(host).insertOrder(created[0].getCallbackId());
        return created[0].getCallbackId();
    }

    /**
     * Returns the adapter position of the order id, or -1 when it is absent.
     */
    private static int positionOf(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderId.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    private static View rowOf(ListView list, String orderId) {
        // Passing null as convertView builds a fresh row on each call.
        return list.getAdapter().getView(positionOf(list, orderId), null, list);
    }

    private ListView openHistory() {
        PaymentActivity activity = open();
        findText(activity.getWindow().getDecorView(), "查看历史订单").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ListView is found by position: the third child of the first view inside the dialog
        // content.
        return (ListView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
    }

    @Test
    public void orderHistoryListsStoredOrdersWithTheirStates() {
        final String paid = createOrder();
        final String unpaid = createOrder();
        server.markPaid(paid);

        final ListView list = openHistory();

        // Building each row once starts its status request; the waitFor below rebuilds rows until
        // both answers show.
        rowOf(list, paid);
        rowOf(list, unpaid);
        waitFor(() -> findText(rowOf(list, paid), "已支付") != null && findText(rowOf(list, unpaid), "未支付") != null);
        View row = rowOf(list, unpaid);
        assertNotNull(findText(row, "月卡"));
        // The row shows the title, the order number and the amount: 30 × 1 = 30.00 元.
        assertNotNull(findText(row, "订单号：" + unpaid));
        assertNotNull(findText(row, "金额：30.00 元"));
    }

    @Test
    public void orderHistoryRequestsEachOrderOnceAndClearsReusedRows() {
        final String unpaid = createOrder();
        // An order id the server does not know, so its status query fails.
        OrderStore.getInstance(host).insertOrder("SF-missing");
        final AtomicInteger requests = new AtomicInteger();
        final AtomicInteger answered = new AtomicInteger();
        final ExecutorService pool = Executors.newCachedThreadPool();
        // Each AsyncTask handed to the executor increments requests and runs on the pool; answered
        // counts finished ones. Equal counts mean no request is still running.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            pool.execute(() -> {
                task.run();
                answered.incrementAndGet();
            });
        });

        final ListView list = openHistory();
        waitFor(() -> findText(rowOf(list, unpaid), "未支付") != null);
        // The unpaid order's finished row is reused as convertView for the missing order's row.
        // The reused row shows the loading text and none of the amount left from the earlier
        // order.
        View reused = list.getAdapter().getView(positionOf(list, "SF-missing"), rowOf(list, unpaid), list);
        assertNotNull(findText(reused, "加载中"));
        assertNull(findText(reused, "金额：30.00 元"));

        // the missing order's query fails; its row is not requested again
        waitFor(() -> answered.get() == requests.get());
        rowOf(list, "SF-missing");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Two requests means one per stored order, with none repeated for the failed order's row.
        assertEquals(2, requests.get());
        pool.shutdown();
    }

    /**
     * Records what the presenter sets on the view. qrCode starts as "", so a later null shows the
     * presenter cleared it.
     */
    static class FakeView implements PaymentView {
        CharSequence hint;
        String qrCode = "";
        boolean finished;

        public void setSubtitle(CharSequence subtitle) { }
        public void setAmount(double amount) { }
        public void setHint(CharSequence hint) { this.hint = hint; }
        public void setQrCode(String content) { qrCode = content; }
        public Context getApplicationContext() { return RuntimeEnvironment.getApplication(); }
        public void finish() { finished = true; }
    }

    @Test
    public void failedOrderRequestAndItsRetry() {
        FakeView view = new FakeView();
        // The presenter is built from the token extra of a real pay Intent, without the activity.
        PaymentPresenter presenter = new PaymentPresenter(view, startPayment().getStringExtra(PaymentActivity.EXTRA_TOKEN));
        // Re-initializing with a wrong secret makes order creation fail with the server's 签名错误
        // message as hint, and the QR code is cleared.
        TVPayment.init("shop", "wrong secret");
        presenter.selectChannel(2);
        waitFor(() -> statuses.contains(OrderStatus.STATUS_CREATE_ORDER_FAILED));
        assertEquals("签名错误", view.hint);
        assertNull(view.qrCode);

        TVPayment.init("shop", "secret");
        // After restoring the right secret, retryPayment requests the order again for channel 2.
        presenter.retryPayment();
        waitFor(() -> statuses.contains(OrderStatus.STATUS_CREATE_ORDER_SUCCESS));
        // The QR URL ends in /<order id>.png, as PayApiTest shows, so the last path segment
        // without ".png" is the order id.
        String orderId = view.qrCode.substring(view.qrCode.lastIndexOf('/') + 1).replace(".png", "");
        assertEquals("2", server.order(orderId).params.get("payment_type"));

        // An unknown token finishes the view in the constructor.
        new PaymentPresenter(view, "no such token");
        assertTrue(view.finished);
    }
}
