package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.AirRuntime;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.gallavo.pandaparadise.ane.android.aneextension;
import com.ixvevio.pay.network.PayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/**
 * The extension's start, as the AIR runtime does it (Robolectric stands in for Android): loads
 * aneextension, makes its context and the "ane_bridge" function, asks for the package name (with and
 * without version), the device information and a payment, and prints what comes back.
 *
 *     mvn -B -q -Pexample test -Dexample.json='{"channel":34,"app_key":"example-shop","app_secret":"example-secret","name":"金币","price":6}'
 */
@RunWith(RobolectricTestRunner.class)
public class AneExample {
    private static final String DEFAULT_PAYMENT = "{\"channel\":34,\"app_key\":\"example-shop\","
            + "\"app_secret\":\"example-secret\",\"name\":\"金币\",\"price\":6,\"quantity\":1}";

    /**
     * Builds the bridge arguments: function number, a false flag, then the JSON. With no JSON only
     * the first two are passed, as for the calls that take no options.
     */
    private static FREObject[] args(int function, String json) {
        FREObject[] args = { FREObject.newObject(function), FREObject.newObject(false), FREObject.newObject(json) };
        return json == null ? new FREObject[] { args[0], args[1] } : args;
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    @Test
    public void run() throws Exception {
        // the pay servers' stand-in, with a shop and a product to pay for
        PayServer server = new PayServer();
        server.addShop("example-shop", "example-secret");
        server.addProduct("P-100", "6.00");
        // Both pay clients read their host from these properties, so they are set before any
        // bridge call sends a request.
        System.setProperty(PayApi.HOST_PROPERTY, server.host());
        System.setProperty(DalsaRiaPayActivity.HOST_PROPERTY, server.host());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirRuntime.setActivity(activity);
        FREExtension extension = new aneextension();
        extension.initialize();
        FREContext context = extension.createContext("");
        FREFunction bridge = context.getFunctions().get("ane_bridge");

        print("package name", bridge.call(context, args(1, null)).getAsString());
        print("package name with version", bridge.call(context, args(1, "{\"with_version\":true}")).getAsString());
        print("device information", bridge.call(context, args(2, null)).getAsString());

        String payment = System.getProperty("example.json", DEFAULT_PAYMENT);
        print("payment " + payment + " returns", bridge.call(context, args(3, payment)));
        // Robolectric records started activities instead of running them; null means the payment
        // started none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("activity started", started == null ? "none" : started.getComponent().getClassName() + " " + started.getExtras());
        // Runs what was posted to the main thread, so the status events it queues are there to
        // take.
        shadowOf(Looper.getMainLooper()).idle();
        for (AirRuntime.StatusEvent event : AirRuntime.takeStatusEvents()) {
            print("status event", event);
        }

        // Disposes in reverse order of creation.
        context.dispose();
        extension.dispose();
        server.stop();
    }
}
