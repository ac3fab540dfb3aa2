/*
 * Tests the xiaomi FRE function. With a single true argument it reports whether the TV pay service
 * is installed. With false plus order fields it starts a payment. The payment runs in
 * mipayment_event_activity, which reports its outcome as AirRuntime status events and then
 * finishes. TvPayServices.install adds the service, and the returned handle decides whether orders
 * complete.
 */
package com.gallavo.pandaparadise.ane.android.payment.discarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.AirRuntime;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.TvPayService;
import testsupport.TvPayServices;

@RunWith(RobolectricTestRunner.class)
public class xiaomiTest {
    /**
     * A bare FREContext passed to xiaomi.call; its functions are never used.
     */
    private final FREContext context = new FREContext() {
        @Override
        public Map<String, FREFunction> getFunctions() { return null; }

        @Override
        public void dispose() { }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AirRuntime needs the host activity, because xiaomi starts the payment activity from it.
        AirRuntime.setActivity(activity);
        // Drains events left over from earlier tests, so each test sees only its own.
        AirRuntime.takeStatusEvents();
    }

    private boolean checkPlatform() {
        // The returned FREObject is read as a boolean.
        return new xiaomi().call(context, new FREObject[] { FREObject.newObject(true) }).getAsBool();
    }

    @Test
    public void checksThePlatform() {
        // False before the pay service is installed and true after, so the check depends on the
        // service being present.
        assertFalse(checkPlatform());
        TvPayServices.install();
        assertTrue(checkPlatform());
    }

    private List<AirRuntime.StatusEvent> pay() {
        // The arguments are the false flag that selects paying, then app id, customer order id,
        // product name, fee, description and extra data.
        new xiaomi().call(context, new FREObject[] { FREObject.newObject(false), FREObject.newObject("2882303761517"),
                FREObject.newObject("C-7"), FREObject.newObject("金币"), FREObject.newObject("600"),
                FREObject.newObject("600 金币"), FREObject.newObject("uid=7") });
        // xiaomi only asks to start the activity, so the recorded Intent is launched by hand
        // below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mipayment_event_activity.class.getName(), intent.getComponent().getClassName());
        final Activity payment = Robolectric.buildActivity(mipayment_event_activity.class, intent).setup().get();
        final List<AirRuntime.StatusEvent> events = new ArrayList<>();
        // Waits until at least one event has arrived and the payment activity has finished.
        waitFor(() -> events.addAll(AirRuntime.takeStatusEvents()) && payment.isFinishing());
        return events;
    }

    @Test
    public void paysThroughTheEventActivity() {
        TvPayService service = TvPayServices.install();
        List<AirRuntime.StatusEvent> events = pay();
        assertEquals("ANE_PAY_EVENT_FAIL", events.get(0).code);
        // Unpaid orders give FAIL, with the service code and message as level: "40003: order C-7
        // not paid".
        assertEquals("40003: order C-7 not paid", events.get(0).level);

        // From here on the service completes orders. The success level carries the order id, here
        // MI2882303761517-1.
        service.completeOrders(true);
        events = pay();
        assertEquals("ANE_PAY_EVENT_SUCCESS", events.get(0).code);
        assertEquals("MI2882303761517-1", events.get(0).level);
    }
}
