/*
 * Exercises PayApi against PayServer. It covers creating and querying orders, the error message
 * for an unknown order or a bad signature, and how loadImage sorts HTTP failures into ApiTask
 * error codes. It also checks OrderInfo.fromJson parsing. Each call answers asynchronously, and
 * Answer records the outcome so tests can block until one arrives.
 */
package com.ixvevio.pay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Waits.waitFor;

import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.model.OrderInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayApiTest {
    private PayServer server;

    /** Keeps what a request answered. */
    static class Answer implements PayApi.PayCallback {
        /**
         * Volatile because the callback runs on another thread while await polls from the test
         * thread.
         */
        volatile boolean done;
        Object data;
        /**
         * -1 marks "no error code received".
         */
        int code = -1;
        String message;

        public void onSuccess(Object result) { data = result; done = true; }

        public void onError(int code, String message, Throwable cause) {
            this.code = code;
            this.message = message;
            done = true;
        }

        /**
         * Blocks through waitFor until either callback has run, then returns itself for chaining.
         */
        Answer await() {
            waitFor(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        server.addShop("shop", "secret");
        System.setProperty(PayApi.HOST_PROPERTY, server.host());
    }

    @After
    public void tearDown() {
        System.clearProperty(PayApi.HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void apiAnswersSuccessWithDataAndFailureWithItsMessage() {
        // Price 6 and quantity 3 give the queried amount 18.0 below; payWay 1 is set before the
        // request.
        PayInfo info = new PayInfo("钻石", 6, 3, "", "");
        info.setPayWay(1);
        Answer created = new Answer();
        PayApi.requestPay(info, "shop", "secret", created);
        // onSuccess hands back the same PayInfo, now filled with its callback id and the QR URL
        // built from it.
        assertTrue(created.await().data == info);
        assertTrue(info.getCallbackURL().endsWith("/api/qr/" + info.getCallbackId() + ".png"));

        Answer status = new Answer();
        PayApi.queryOrder(info.getCallbackId(), "shop", "secret", status);
        OrderInfo order = (OrderInfo) status.await().data;
        assertEquals("钻石", order.title);
        assertEquals(18.0, order.amount, 0.001);
        assertEquals(OrderInfo.STATUS_UNPAID, order.status);

        Answer missing = new Answer();
        PayApi.queryOrder("SF404", "shop", "secret", missing);
        // The error message comes from the server, here 订单不存在 for an unknown order.
        assertEquals("订单不存在", missing.await().message);

        Answer badSign = new Answer();
        // With the wrong secret the signature fails to verify, and the message is 签名错误.
        PayApi.queryOrder(info.getCallbackId(), "shop", "not the secret", badSign);
        assertEquals("签名错误", badSign.await().message);
    }

    @Test
    public void httpErrorsGiveTheirCodes() throws Exception {
        // A string that is not a URL gives ERROR_OTHER.
        assertEquals(ApiTask.Callback.ERROR_OTHER, load("no url").code);

        int closedPort;
        // Binding port 0 gets a free port, and closing the socket frees it again. Nothing listens
        // there, so the connection is refused and reported as ERROR_CONNECTION.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(ApiTask.Callback.ERROR_CONNECTION, load("http://127.0.0.1:" + closedPort + "/qr.png").code);

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // The handler answers with the status code named in the path, so /401 returns 401 and
            // /500 returns 500.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(status, 5);
            exchange.getResponseBody().write("error".getBytes());
            exchange.close();
        });
        failing.start();
        try {
            String base = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
            // 401 maps to ERROR_AUTH_FAILURE and 500 to ERROR_SERVER.
            assertEquals(ApiTask.Callback.ERROR_AUTH_FAILURE, load(base + "401").code);
            assertEquals(ApiTask.Callback.ERROR_SERVER, load(base + "500").code);
        } finally {
            failing.stop(0);
        }

        Answer notAnImage = new Answer();
        // PayServer answers for an unknown order, but not with an image, and that also counts as
        // ERROR_SERVER.
        PayApi.loadImage(server.host() + "/api/qr/SF404.png", notAnImage);
        assertEquals(ApiTask.Callback.ERROR_SERVER, notAnImage.await().code);
    }

    private static Answer load(String url) {
        Answer answer = new Answer();
        PayApi.loadImage(url, answer);
        return answer.await();
    }

    @Test
    public void orderInfoParsesItsStates() throws Exception {
        String[] texts = {"未支付", "已支付", "支付失败", "未知状态"};
        // States 0, 1 and 2 have their own texts; any other value, such as 9, reads as 未知状态.
        int[] states = {0, 1, 2, 9};
        for (int i = 0; i < states.length; i++) {
            OrderInfo order = OrderInfo.fromJson("SF1", new JSONObject()
                    .put("title", "月卡").put("status", states[i]).put("amount", 30).put("time", "2026-12-10 10:00:00"));
            assertEquals("SF1", order.orderNo);
            assertEquals(texts[i], order.statusText);
            assertEquals(30.0, order.amount, 0.001);
        }
        try {
            // Without a title, fromJson throws JSONException instead of returning a partial order.
            OrderInfo.fromJson("SF1", new JSONObject().put("status", 0));
            throw new AssertionError("an order without a title was parsed");
        } catch (JSONException expected) {
        }
    }
}
