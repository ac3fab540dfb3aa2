// Stand-in for the TV's pay service (a device service, action com.xiaomi.mitv.action.PAYMENT_OSSTHIRDPARTY),
// which only a Xiaomi TV has. It answers each payment request unpaid (an onResult error) unless a test's
// own call (completeOrders) makes it complete the order: then it answers onComplete with the order's
// values built from the request. Tests register it the Robolectric way (ShadowPackageManager for the
// action, ShadowApplication.setComponentNameAndServiceForBindService).
package standin;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.mitv.ipc.IPaymentResponse;
import com.xiaomi.mitv.ipc.IPayServiceStub;

import java.util.concurrent.atomic.AtomicInteger;

public class TvPayService extends IPayServiceStub {
    public static final String ACTION = "com.xiaomi.mitv.action.PAYMENT_OSSTHIRDPARTY";
    /** The code answered for an order the user has not paid. */
    public static final int NOT_PAID = 3;

    private final AtomicInteger sequence = new AtomicInteger();
    private volatile boolean complete;

    /** Whether the next requests end paid. */
    public void completeOrders(boolean paid) {
        complete = paid;
    }

    @Override
    public void executeAsync(Bundle request, IPaymentResponse response) throws RemoteException {
        if (!complete) {
            response.onResult(NOT_PAID, "order " + request.getString("extra_corderId") + " not paid", null);
            return;
        }
        long now = System.currentTimeMillis();
        Bundle order = new Bundle();
        order.putString("mi_orderId", "MI" + request.getLong("extra_appid") + "-" + sequence.incrementAndGet());
        order.putString("customer_orderId", request.getString("extra_corderId"));
        order.putLong("createtime", now);
        order.putLong("paytime", now);
        order.putLong("payfee", request.getLong("extra_price"));
        response.onComplete(order);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Not used by the SDK: the service answers only asynchronously. */
    @Override
    public Bundle execute(Bundle request) {
        return null;
    }

    /** Not used by the SDK. */
    @Override
    public Bundle query(Bundle request) {
        return null;
    }
}
