/*
 * Robolectric tests for the bridge functions called through AneHost: the package name with an
 * optional version, device information as JSON, and payment. Payment outcomes arrive as status
 * events read from AneHost.events, where the event code gives the outcome and the level gives its
 * detail. The payment test runs the whole path: bridge call, PaymentActivity, a stored order and a
 * server-side payment.
 */
package com.gallavo.pandaparadise.ane.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.findText;
import static testsupport.Waits.waitFor;

import android.content.Intent;
import android.view.View;

import com.adobe.fre.AirRuntime;
import com.ixvevio.pay.db.OrderStore;
import com.ixvevio.pay.network.PayApi;
import com.ixvevio.pay.ui.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PayServer;
import testsupport.AneHost;

@RunWith(RobolectricTestRunner.class)
public class anebridgeTest {
    private static final String PACKAGE = "com.gallavo.pandaparadise.ane.android";

    @Test
    public void packageName() {
        AneHost host = new AneHost();
        assertEquals(PACKAGE, host.call(pandaconst.ANE_FUNC_PACKAGE_NAME, null).getAsString());
        // The with_version option appends the version name and code in brackets.
        assertEquals(PACKAGE + " [version name: 1.0, version code: 1]",
                host.call(pandaconst.ANE_FUNC_PACKAGE_NAME, "{\"with_version\":true}").getAsString());
    }

    @Test
    public void deviceInformation() throws Exception {
        JSONObject info = new JSONObject(new AneHost().call(pandaconst.ANE_FUNC_DEVICE_INFO, null).getAsString());
        assertEquals(PACKAGE, info.getString("package"));
        assertEquals("1.0", info.getString("version_name"));
        // sdk_int comes back as a string, not a number.
        assertEquals("35", info.getString("sdk_int"));
        assertTrue(info.getInt("widthPixels") > 0);
    }

    @Test
    public void unsupportedChannelFails() {
        AneHost host = new AneHost();
        // Channel 99 has no handler, so the only event is a failure whose level holds the message.
        host.call(pandaconst.ANE_FUNC_PAYMENT, "{\"channel\":99}");
        List<AirRuntime.StatusEvent> events = AneHost.events();
        assertEquals(1, events.size());
        assertEquals("ANE_PAY_EVENT_FAIL", events.get(0).code);
        assertEquals("unsupported payment channel[99]", events.get(0).level);
    }

    @Test
    public void shafaPaymentEndsInItsEvent() throws Exception {
        PayServer server = new PayServer();
        server.addShop("shop", "secret");
        // PayApi reads its host from this property, so it is set before paying and cleared in
        // finally.
        System.setProperty(PayApi.HOST_PROPERTY, server.host());
        try {
            AneHost host = new AneHost();
            // host.pay returns the Intent the bridge started; a price of 6 times a quantity of 2
            // gives the 12.00 shown on the page.
            Intent started = host.pay("{\"channel\":34,\"app_key\":\"shop\",\"app_secret\":\"secret\","
                    + "\"name\":\"金币\",\"price\":6,\"quantity\":2}");
            assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
            assertNotNull(started.getStringExtra(PaymentActivity.EXTRA_TOKEN));

            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
            final View root = payment.getWindow().getDecorView();
            assertNotNull(findText(root, "12.00元"));
            ((View) findText(root, "微信").getParent()).performClick();
            final List<String> orders = new ArrayList<>();
            // Waits until the last stored order number exists on the server with the expected
            // name. orders.add returns true, so the same step records the number and ends the
            // wait.
            waitFor(() -> {
                List stored = OrderStore.getInstance(payment).loadOrders();
                String last = stored == null ? null : (String) stored.get(stored.size() - 1);
                return last != null && server.order(last) != null && "金币".equals(server.order(last).params.get("name"))
                        && orders.add(last);
            });
            server.markPaid(orders.get(0));
            final List<AirRuntime.StatusEvent> events = new ArrayList<>();
            // addAll returns true only once some event has arrived, so the wait ends at the first
            // batch.
            waitFor(() -> events.addAll(AneHost.events()));
            assertEquals("ANE_PAY_EVENT_SUCCESS", events.get(0).code);
            // A success event's level is the paid order number.
            assertEquals(orders.get(0), events.get(0).level);
        } finally {
            System.clearProperty(PayApi.HOST_PROPERTY);
            server.stop();
        }
    }
}
