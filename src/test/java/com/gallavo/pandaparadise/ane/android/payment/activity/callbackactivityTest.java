/*
 * Drives callbackactivity end to end for several payment channels, picked by the "channel" field
 * of the JSON order. AneHost builds the pay Intent aimed at callbackactivity, and it also collects
 * the status events the activity sends back. Channels 28 and 41 answer on their own, channel 42
 * goes out through the WeChat entry activity and back, and channel 35 uses a result-returning
 * activity. A final test calls the activity's helper rules directly. Static WeChat state in
 * pandaconst carries over between payments, so setUp resets it before each test.
 */
package com.gallavo.pandaparadise.ane.android.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.AirRuntime;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AneHost;

@RunWith(RobolectricTestRunner.class)
public class callbackactivityTest {
    private AneHost host;

    @Before
    public void setUp() {
        // Each test gets a fresh AneHost, and all its Intents and events come through it.
        host = new AneHost();
        // WXAPPID keeps the app id of an earlier WeChat payment; a later payment with a different
        // id fails. Resetting it here stops one test's app id from failing the next test.
        pandaconst.WXAPPID = "";
        pandaconst.WXPAYCODE = null;
        // The WXAPIFactory on the test classpath answers pay requests with the code given here. -2
        // is the default, and wechatPay sets its own code before each payment.
        WXAPIFactory.answerPayWith(-2);
    }

    private ActivityController<callbackactivity> start(String json) {
        Intent intent = host.pay(json);
        // The pay Intent must target callbackactivity; setup() then runs it through create, start
        // and resume.
        assertEquals(callbackactivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(callbackactivity.class, intent).setup();
    }

    private static List<AirRuntime.StatusEvent> awaitEvents() {
        final List<AirRuntime.StatusEvent> events = new ArrayList<>();
        // addAll returns true only if it added something, so this polls until AneHost has at least
        // one event.
        waitFor(() -> events.addAll(AneHost.events()));
        return events;
    }

    @Test
    public void tmallBoxRefusalFailsAndARepeatedSignIsIgnored() throws Exception {
        // Channel 28 with an order string of quoted key="value" pairs and a fixed sign. The second
        // run reuses the same sign.
        String json = "{\"channel\":28,\"order\":\"partner=\\\"2088\\\"&out_trade_no=\\\"100234\\\"\",\"sign\":\"tmall-sign\"}";
        Activity first = start(json).get();
        // The service refuses the order, so the first event is a failure whose level mentions "not
        // paid".
        List<AirRuntime.StatusEvent> events = awaitEvents();
        assertEquals("ANE_PAY_EVENT_FAIL", events.get(0).code);
        assertTrue(events.get(0).level.contains("not paid"));
        waitFor(first::isFinishing);

        // A second start with the same sign is rejected by pushordersign, as the rules test shows
        // for a repeated sign. So no event arrives and the activity is not finished.
        Activity repeated = start(json).get();
        // The sleep lets background threads run, and the idle then drains anything they posted to
        // the main looper. Only after both can the empty event list be trusted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AneHost.events().isEmpty());
        assertFalse(repeated.isFinishing());
    }

    @Test
    public void alipayAppResultIsSentAsSuccess() {
        // Channel 41 sends the level as the raw result string, here one with resultStatus 6001,
        // and the event code is SUCCESS.
        Activity activity = start("{\"channel\":41,\"order\":\"out_trade_no=200345&total_fee=6\",\"sign\":\"ali+sign\"}").get();
        List<AirRuntime.StatusEvent> events = awaitEvents();
        assertEquals("ANE_PAY_EVENT_SUCCESS", events.get(0).code);
        assertEquals("resultStatus={6001};memo={用户中途取消};result={}", events.get(0).level);
        waitFor(activity::isFinishing);
    }

    /**
     * The sign is derived from the prepay id, so each payment has its own sign and pushordersign
     * does not reject the repeats inside one test.
     */
    private String wechat(String appId, String prepayId) {
        return "{\"channel\":42,\"appid\":\"" + appId + "\",\"sign\":\"SIGN-" + prepayId + "\",\"prepayid\":\"" + prepayId
                + "\",\"partnerid\":\"1900\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\"}";
    }

    /**
     * Runs one WeChat payment that answers with the given code. callbackactivity starts the
     * WXPayEntryActivity alias, whose target activity is weixinpayentrybase. Running that entry
     * activity finishes it at once. Bringing callbackactivity back to the front then yields
     * exactly one event, whose code is returned.
     */
    private String wechatPay(int answer, String prepayId) throws Exception {
        WXAPIFactory.answerPayWith(answer);
        ActivityController<callbackactivity> controller = start(wechat("wx123", prepayId));
        Intent entry = shadowOf(controller.get()).getNextStartedActivity();
        String alias = "com.gallavo.pandaparadise.ane.android.wxapi.WXPayEntryActivity";
        assertEquals(alias, entry.getComponent().getClassName());
        assertEquals(weixinpayentrybase.class.getName(),
                controller.get().getPackageManager().getActivityInfo(entry.getComponent(), 0).targetActivity);

        // The entry Intent is started here by hand, because Robolectric records started activities
        // but does not launch them.
        Activity answered = Robolectric.buildActivity(weixinpayentrybase.class, entry).setup().get();
        assertTrue(answered.isFinishing());
        // This pause, stop, restart, start and resume cycle stands for returning from the entry
        // activity. The event is read right after it without waiting, so it is sent on that path.
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get().isFinishing());
        List<AirRuntime.StatusEvent> events = AneHost.events();
        assertEquals(1, events.size());
        return events.get(0).code;
    }

    @Test
    public void wechatAppResponseCodeGivesItsEvent() throws Exception {
        assertEquals("ANE_PAY_EVENT_CANCEL", wechatPay(-2, "p1"));
        assertEquals("ANE_PAY_EVENT_FAIL", wechatPay(-1, "p2"));
        assertEquals("ANE_PAY_EVENT_SUCCESS", wechatPay(0, "p3"));

        // Earlier calls in this test left wx123 stored, so a payment for wx999 fails. The message
        // names both ids.
        start(wechat("wx999", "p4"));
        List<AirRuntime.StatusEvent> events = AneHost.events();
        assertEquals("ANE_PAY_EVENT_FAIL", events.get(0).code);
        assertEquals("mutiple wx appid, old: wx123, new: wx999", events.get(0).level);
    }

    @Test
    public void dangbeiResultGivesItsEvent() {
        // Channel 35 passes PID and order on as extras to DalsaRiaPayActivity, which is started
        // for a result.
        callbackactivity activity = start("{\"channel\":35,\"PID\":\"P-100\",\"order\":\"G-1\"}").get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DalsaRiaPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("P-100", started.intent.getStringExtra("PID"));
        assertEquals("G-1", started.intent.getStringExtra("order"));

        // The result holds back=1 and a trade number. Events are read only after idling the main
        // looper, because delivery may be posted there.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("back", 1).putExtra("Out_trade_no", "DB00000001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<AirRuntime.StatusEvent> events = AneHost.events();
        assertEquals("ANE_PAY_EVENT_SUCCESS", events.get(0).code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rules() {
        // The helpers are package-visible and need no lifecycle, so a plain constructed activity
        // is enough.
        callbackactivity activity = new callbackactivity();
        // For channel 41 the plain out_trade_no value is taken. Channel 28 matches the key in any
        // case, strips the quotes, and also accepts partner_order_no, with or without quotes.
        assertEquals("123", activity.getalipaytradeno(41, "partner=1&out_trade_no=123&total_fee=6"));
        assertEquals("456", activity.getalipaytradeno(28, "OUT_TRADE_NO=\"456\"&subject=\"x\""));
        assertEquals("789", activity.getalipaytradeno(28, "partner_order_no=789"));
        assertEquals("987", activity.getalipaytradeno(28, "partner_order_no=\"987\""));
        // A non-numeric trade number gives null.
        assertNull(activity.getalipaytradeno(41, "out_trade_no=abc"));

        // pushordersign accepts a sign only the first time; a repeat is refused even with a
        // different second argument.
        assertTrue(activity.pushordersign("rules-sign", "1"));
        assertFalse(activity.pushordersign("rules-sign", "2"));

        assertEquals(pandaconst.ANE_PAY_EVENT_FAIL, activity.wxpaycode2statuseventtype(-1));
        assertEquals(pandaconst.ANE_PAY_EVENT_CANCEL, activity.wxpaycode2statuseventtype(-2));
        assertEquals(pandaconst.ANE_PAY_EVENT_SUCCESS, activity.wxpaycode2statuseventtype(0));
        // -1 maps to FAIL and -2 to CANCEL. Of the other codes tested, 0 and -3 both give SUCCESS.
        assertEquals(pandaconst.ANE_PAY_EVENT_SUCCESS, activity.wxpaycode2statuseventtype(-3));
    }
}
