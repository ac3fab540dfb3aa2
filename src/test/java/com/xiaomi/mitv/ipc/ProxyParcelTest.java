/*
 * Checks that IPayService and IPaymentResponse calls make it through their proxies with Bundles
 * and return values intact. asInterface wraps even a local stub in IPayServiceProxy, so every call
 * goes through it. The response passed to executeAsync is answered inside the call.
 */
package com.xiaomi.mitv.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyParcelTest {

    /**
     * Keeps the last callback as text, so each assertion can compare one string.
     */
    static class Response extends IPaymentResponseStub {
        String answer;

        public void onResult(int code, String message, Bundle data) {
            // A null Bundle comes out as the word "null".
            answer = code + " " + message + " " + (data == null ? null : data.getString("k"));
        }

        public void onComplete(Bundle result) {
            answer = "complete " + result.getString("k");
        }
    }

    @Test
    public void requestAndAnswerCrossTheParcels() throws Exception {
        IPayService service = IPayServiceStub.asInterface(new IPayServiceStub() {
            // Answers through the response object it was given, echoing the request Bundle.
            public void executeAsync(Bundle request, IPaymentResponse response) throws android.os.RemoteException {
                response.onResult(9, "async", request);
            }

            public Bundle execute(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("k", "executed " + request.getString("k"));
                return answer;
            }

            public Bundle query(Bundle request) {
                // A null Bundle must come back as null through the proxy.
                return null;
            }

            public android.os.IBinder asBinder() {
                return this;
            }
        });
        // asInterface chose the proxy, so the calls below go through it and not straight to the
        // stub.
        assertTrue(service instanceof IPayServiceProxy);

        Bundle request = new Bundle();
        request.putString("k", "v");
        assertEquals("executed v", service.execute(request).getString("k"));
        assertNull(service.query(request));

        Response response = new Response();
        service.executeAsync(request, response);
        // The answer is there as soon as executeAsync returns, and the request's "k" value
        // survived the trip.
        assertEquals("9 async v", response.answer);

        // Wraps the response directly, covering the response proxy on its own.
        IPaymentResponse proxy = new IPaymentResponseProxy(response);
        proxy.onResult(5, "failed", null);
        assertEquals("5 failed null", response.answer);
        proxy.onComplete(request);
        assertEquals("complete v", response.answer);
    }
}
