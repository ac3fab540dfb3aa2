package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import standin.TvPayService;

/** Registers the TV pay service stand-in the Robolectric way, as a TV would have it. */
public final class TvPayServices {
    private TvPayServices() { }

    public static TvPayService install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.xiaomi.mitv.payment", "com.xiaomi.mitv.payment.PayService");
        // IfNotPresent lets install run more than once in a test.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        try {
            // The filter lets an implicit bind for TvPayService.ACTION resolve to this component.
            shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(TvPayService.ACTION));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TvPayService service = new TvPayService();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        // Android never calls onServiceDisconnected for an unbind, Robolectric does: PayServiceConnection
        // unbinds again there, and would loop. An unbind that throws (as for a gone binding) stops that.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        return service;
    }
}
