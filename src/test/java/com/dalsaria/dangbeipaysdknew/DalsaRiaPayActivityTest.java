/*
 * Robolectric tests for DalsaRiaPayActivity against a PayServer whose host is passed through a
 * system property. Each test opens the activity with a product id and an order extra and waits for
 * the order to load. It then drives clicks, keys or handler messages and checks the back and
 * Out_trade_no extras set before finishing. tearDown clears the property and stops the server, so
 * one test cannot affect the next.
 */
package com.dalsaria.dangbeipaysdknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.findText;
import static testsupport.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class DalsaRiaPayActivityTest {
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        server.addProduct("P-100", "6.00");
        // Set before any activity opens, so that every activity reaches this server.
        System.setProperty(DalsaRiaPayActivity.HOST_PROPERTY, server.host());
    }

    @After
    public void tearDown() {
        System.clearProperty(DalsaRiaPayActivity.HOST_PROPERTY);
        server.stop();
    }

    private static DalsaRiaPayActivity open(String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalsaRiaPayActivity.class)
                .putExtra("PID", pid).putExtra("order", "G-1");
        return Robolectric.buildActivity(DalsaRiaPayActivity.class, intent).setup().get();
    }

    private static DalsaRiaPayActivity loaded() {
        final DalsaRiaPayActivity activity = open("P-100");
        // orderNo becomes non-null once the order request completes, and tests interact only after
        // that.
        waitFor(() -> activity.orderNo != null);
        return activity;
    }

    private static Intent result(Activity activity) {
        // Every finish path tested here returns RESULT_OK; the outcome is in the back extra
        // instead.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * option is both the clicked view id and the channel: 0 must show weixinImage and 1
     * alipayImage as the erweima-tagged code.
     */
    private void payByQrCode(int option) {
        final DalsaRiaPayActivity activity = loaded();
        activity.findViewById(option).performClick();
        ImageView code = (ImageView) activity.contentLayout.findViewWithTag("erweima");
        assertSame(option == 0 ? activity.weixinImage : activity.alipayImage, code.getDrawable());
        // The 6.00 price of P-100 appears in the amount line.
        assertNotNull(findText(activity.contentLayout, "支付金额：6.00 元"));

        // Two seconds of looper time pass while the order is unpaid, and the activity must still
        // be open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        // Once the server marks the order paid, the activity finishes with back 1 and its order
        // number.
        server.markPaid(activity.orderNo);
        waitFor(activity::isFinishing);
        assertEquals(1, result(activity).getIntExtra("back", -1));
        assertEquals(activity.orderNo, result(activity).getStringExtra("Out_trade_no"));
    }

    @Test
    public void wechatPayment() {
        payByQrCode(0);
    }

    @Test
    public void alipayPayment() {
        payByQrCode(1);
    }

    private static void type(DalsaRiaPayActivity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Keypad buttons have ids 0 to 9 for digits and 10 for backspace, written here as '<'.
            activity.keypadLayout.findViewById(key == '<' ? 10 : key - '0').performClick();
        }
    }

    @Test
    public void phoneFormTypesThroughThePadAndTheServerRefuses() {
        final DalsaRiaPayActivity activity = loaded();
        activity.findViewById(2).performClick();
        EditText phone = (EditText) activity.contentLayout.findViewWithTag("phoneNubmer");
        EditText yzm = (EditText) activity.contentLayout.findViewWithTag("yzm");

        phone.performClick();
        // Twelve digits, then a backspace that removes the trailing 9, leave 13800138000.
        type(activity, "138001380009<");
        assertEquals("13800138000", phone.getText().toString());
        yzm.performClick();
        // Clicking yzm sends keypad input there, and phone keeps its value.
        type(activity, "4321");
        assertEquals("4321", yzm.getText().toString());
        assertEquals("13800138000", phone.getText().toString());
        // The phone field is dimmed to alpha 0.5 while yzm takes the input.
        assertEquals(0.5F, phone.getAlpha(), 0.01);

        // Requesting a code ends in its error text, and confirming then leaves the order unpaid
        // and the activity open.
        findText(activity.contentLayout, "获取验证码").performClick();
        waitFor(() -> findText(activity.contentLayout, "验证码服务不可用") != null);
        findText(activity.contentLayout, "确认支付").performClick();
        waitFor(() -> findText(activity.contentLayout, "未支付") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyCancels() {
        DalsaRiaPayActivity activity = loaded();
        // A full back press, down then up, must finish the activity with back 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, result(activity).getIntExtra("back", -1));
    }

    @Test
    public void eachHandlerMessageSetsItsResult() {
        // Each pair is a handler message and the back value it must produce; only 1001 also
        // reports the order number.
        int[][] expected = {{1001, 1}, {1002, 2}, {1003, 3}, {1006, 3}};
        for (int[] pair : expected) {
            // A fresh activity for each pair, since every message finishes the one that receives
            // it.
            DalsaRiaPayActivity activity = loaded();
            activity.handler.sendEmptyMessage(pair[0]);
            shadowOf(Looper.getMainLooper()).idle();
            Intent result = result(activity);
            assertEquals(pair[1], result.getIntExtra("back", -1));
            assertEquals(pair[0] == 1001 ? activity.orderNo : null, result.getStringExtra("Out_trade_no"));
        }
    }

    private static HashMap<String, Object> status(DalsaRiaPayActivity activity, int type) {
        return activity.queryPayStatus(activity, activity.orderNo, type).get(0);
    }

    @Test
    public void queryPayStatusAnswersEachTypeAndTheServerDown() {
        DalsaRiaPayActivity activity = loaded();
        // With the server up, type 0 gives back "null" and status NOTPAY, then PAYERROR after
        // markFailed; type 1 reports "1" for the same unpaid order.
        assertEquals("null", status(activity, 0).get("back"));
        assertEquals("NOTPAY", status(activity, 0).get("ZhiFuZhuangTai"));
        assertEquals("1", status(activity, 1).get("ZhiFuZhuangTai"));
        server.markFailed(activity.orderNo);
        assertEquals("PAYERROR", status(activity, 0).get("ZhiFuZhuangTai"));

        server.stop();
        // With the server stopped, back holds something other than "null" and the status is an
        // empty string.
        HashMap<String, Object> down = status(activity, 0);
        assertNotEquals("null", down.get("back"));
        assertEquals("", down.get("ZhiFuZhuangTai"));
    }

    @Test
    public void unknownProductFails() {
        // P-404 is not registered, so loading fails, the activity finishes with back 3 and orderNo
        // stays null.
        final DalsaRiaPayActivity activity = open("P-404");
        waitFor(activity::isFinishing);
        assertEquals(3, result(activity).getIntExtra("back", -1));
        assertNull(activity.orderNo);
    }
}
