/*
 * Plays the AIR host for tests. The constructor gives AirRuntime the Robolectric activity, loads
 * the extension and keeps the function that the extension's context maps to ane_bridge. call
 * passes that function a function number, true and, when given, a JSON string. pay uses number 3
 * and returns the activity the payment started.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.AirRuntime;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gallavo.pandaparadise.ane.android.aneextension;

import org.robolectric.Robolectric;

import java.util.List;

/** Does the AIR runtime's part: loads the extension, makes its context and calls ane_bridge. */
public final class AneHost {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FREContext context;
    private final FREFunction bridge;

    public AneHost() {
        AirRuntime.setActivity(activity);
        // Drains events left from earlier hosts, so events() returns only those dispatched after
        // this host was built.
        AirRuntime.takeStatusEvents();
        FREExtension extension = new aneextension();
        extension.initialize();
        context = extension.createContext("");
        bridge = context.getFunctions().get("ane_bridge");
    }

    public FREObject call(int function, String json) {
        // A null json sends two arguments rather than a null third one.
        return bridge.call(context, json == null
                ? new FREObject[] { FREObject.newObject(function), FREObject.newObject(true) }
                : new FREObject[] { FREObject.newObject(function), FREObject.newObject(true), FREObject.newObject(json) });
    }

    /** Asks for a payment; returns the activity it started. */
    public Intent pay(String json) {
        call(3, json);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static List<AirRuntime.StatusEvent> events() {
        return AirRuntime.takeStatusEvents();
    }
}
