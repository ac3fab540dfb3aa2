/*
 * Tests PayManager against the TV pay service that TvPayServices installs, and PayServiceTask with
 * PayFuture on their own. A payment completes when the service is told to complete orders;
 * otherwise it ends in an error. Direct calls to a task's onResult and onComplete show how service
 * codes become results, exceptions or a future still pending. The last test shows which exceptions
 * PayFuture.execute rethrows as they are and which it wraps.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.Waits.waitFor;

import android.app.Application;
import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.data.PayResult;
import com.xiaomi.mitv.osspay.sdk.exception.PayConnectionException;
import com.xiaomi.mitv.osspay.sdk.exception.PayException;
import com.xiaomi.mitv.osspay.sdk.exception.PayFailedException;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TvPayService;
import testsupport.TvPayServices;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * Volatile because the callbacks arrive on another thread while waitFor polls.
     */
    static class Answer implements PayCallback {
        volatile PayOrder order;
        volatile String error;

        public void onSuccess(PayOrder order) { this.order = order; }

        /**
         * Joins the code and message with a space, as in "40003 order C-1001 not paid".
         */
        public void onError(int code, String message) { error = code + " " + message; }
    }

    /**
     * Installs the service, sets whether it completes orders, then pays 600 for order C-1001 and
     * waits for either callback.
     */
    private Answer pay(boolean paid) {
        TvPayService service = TvPayServices.install();
        service.completeOrders(paid);
        PayManager manager = new PayManager(RuntimeEnvironment.getApplication());
        assertTrue(manager.isSupported());
        final Answer answer = new Answer();
        manager.pay(2882303761517L, "C-1001", "金币", 600, "600 金币", "uid=7", answer);
        waitFor(() -> answer.order != null || answer.error != null);
        return answer;
    }

    @Test
    public void unpaidOrderEndsInError() {
        assertEquals("40003 order C-1001 not paid", pay(false).error);
    }

    @Test
    public void completedOrderEndsInSuccessWithItsValues() {
        PayOrder order = pay(true).order;
        // The order id starts with "MI", the app id and "-"; the customer order id and fee come
        // back unchanged.
        assertTrue(order.orderId.startsWith("MI2882303761517-"));
        assertEquals("C-1001", order.customerOrderId);
        assertEquals(600, order.payfee);
        assertTrue(order.paytime > 0 && order.createtime > 0);
    }

    @Test
    public void unsupportedWithoutThePayService() {
        // With no pay service installed, isSupported is false.
        assertFalse(new PayManager(RuntimeEnvironment.getApplication()).isSupported());
    }

    private static PayServiceTask task() {
        Application app = RuntimeEnvironment.getApplication();
        // onConnected is a no-op, so no service is reached, and the tests feed the callbacks by
        // hand.
        return new PayServiceTask(app) {
            @Override
            protected void onConnected() { }
        };
    }

    @Test
    public void serviceCodesMapToResults() throws Exception {
        PayServiceTask cancelled = task();
        // Code 4 makes the future throw PayFailedException.
        cancelled.onResult(4, "user cancelled", null);
        try {
            cancelled.future.execute();
            fail("a cancelled payment answered");
        } catch (PayFailedException expected) {
        }

        PayServiceTask failed = task();
        // Code 7 comes back as a result with code 40007 and the same message, while 10007 below
        // keeps its value.
        failed.onResult(7, "no money", null);
        PayResult result = (PayResult) failed.future.execute();
        assertEquals(40007, result.getCode());
        assertEquals("no money", result.getMessage());

        PayServiceTask server = task();
        server.onResult(10007, "server", null);
        assertEquals(10007, ((PayResult) server.future.execute()).getCode());

        PayServiceTask launching = task();
        Bundle intent = new Bundle();
        intent.putBoolean("intent", true);
        // A completion Bundle with "intent" set to true leaves the future pending.
        launching.onComplete(intent);
        assertFalse(launching.future.isDone());
    }

    /**
     * Stores the throwable in a fresh future and returns the PayException that execute throws.
     */
    private static PayException failure(Throwable thrown) {
        PayFuture future = new PayFuture();
        future.setException(thrown);
        try {
            future.execute();
        } catch (PayException e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void futureExceptions() {
        PayFailedException failed = new PayFailedException("failed");
        assertSame(failed, failure(failed));
        PayConnectionException connection = new PayConnectionException("gone");
        assertSame(connection, failure(connection));
        PayException other = new PayException(40001, "other");
        assertSame(other, failure(other));
        // PayFailedException, PayConnectionException and PayException come back as the same
        // object. Any other throwable is wrapped in a PayException with code 50003.
        assertEquals(50003, failure(new IllegalStateException("boom")).getCode());
    }
}
