// Stand-in for the pay APIs' servers (billing), which can't be reached here: a small HTTP server on
// 127.0.0.1 that answers the Shafa pay API (request-pay, order-status, the order's QR image).
// It checks each request's signature against the shop's secret, creates orders from what is posted
// and keeps every order unpaid unless a test's own call (markPaid / markFailed) says otherwise.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayServer {
    public static final int UNPAID = 0;
    public static final int PAID = 1;
    public static final int FAILED = 2;

    /** An order as the server keeps it. */
    public static class Order {
        public final String id;
        public final Map<String, String> params;
        public volatile int status = UNPAID;

        Order(String id, Map<String, String> params) {
            this.id = id;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final Map<String, String> shops = new ConcurrentHashMap<>();
    private final Map<String, String> products = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public PayServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        // Binds to loopback on port 0, so the system picks a free port on each start. Unlike the
        // real pay APIs' hosts, clients can reach it only through the address that host() returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/api/request-pay", this::requestPay);
        route("/api/order-status", this::orderStatus);
        route("/api/qr/", this::qrImage);
        route("/dangbei/order", this::dangbeiOrder);
        route("/dangbei/qr/", this::qrImage);
        route("/dangbei/status", exchange -> dangbeiStatus(exchange, null));
        route("/dangbei/phonepay", exchange -> dangbeiStatus(exchange, "0"));
        route("/dangbei/code", exchange -> sendJson(exchange, 200, new JSONObject().put("back", "验证码服务不可用")));
        server.start();
    }

    interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Serves a path; a route that throws answers HTTP 500. */
    void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                route.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The scheme and host to give the client's address setting, e.g. http://127.0.0.1:40123. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addShop(String key, String secret) {
        shops.put(key, secret);
    }

    /** Registers a Dangbei product and its price in yuan, e.g. "6.00". */
    public void addProduct(String pid, String amount) {
        products.put(pid, amount);
    }

    public Order order(String id) {
        return orders.get(id);
    }

    public void markPaid(String id) {
        orders.get(id).status = PAID;
    }

    public void markFailed(String id) {
        orders.get(id).status = FAILED;
    }

    private void requestPay(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = signedParams(body);
        if (params == null) {
            sendError(exchange, "签名错误");
            return;
        }
        int quantity;
        double price;
        try {
            price = Double.parseDouble(params.get("price"));
            quantity = Integer.parseInt(params.get("quantity"));
        } catch (RuntimeException e) {
            sendError(exchange, "价格或数量无效");
            return;
        }
        String type = params.get("payment_type");
        if (params.get("name") == null || price <= 0 || quantity <= 0 || !("1".equals(type) || "2".equals(type))) {
            sendError(exchange, "参数错误");
            return;
        }
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Order order = new Order(String.format("SF%08d", sequence.incrementAndGet()), params);
        orders.put(order.id, order);
        sendJson(exchange, 200, new JSONObject().put("success", true).put("msg", "")
                .put("data", new JSONObject().put("order_id", order.id).put("url", host() + "/api/qr/" + order.id + ".png")));
    }

    private void orderStatus(HttpExchange exchange) throws Exception {
        Map<String, String> params = signedParams(exchange.getRequestURI().getRawQuery());
        Order order = params == null ? null : orders.get(params.get("order_id"));
        if (order == null) {
            sendError(exchange, params == null ? "签名错误" : "订单不存在");
            return;
        }
        double amount = Double.parseDouble(order.params.get("price")) * Integer.parseInt(order.params.get("quantity"));
        sendJson(exchange, 200, new JSONObject().put("success", true).put("msg", "")
                .put("data", new JSONObject().put("title", order.params.get("name")).put("status", order.status)
                        .put("amount", amount).put("time", order.params.get("time"))));
    }

    /** /api/qr/ID.png for a Shafa order, /dangbei/qr/ID/TYPE.png for a Dangbei order's WeChat (0) or Alipay (1) code. */
    private void qrImage(HttpExchange exchange) throws Exception {
        String[] name = exchange.getRequestURI().getPath().replace(".png", "").split("/");
        boolean dangbei = "dangbei".equals(name[1]);
        Order order = orders.get(name[3]);
        if (order == null || dangbei != order.id.startsWith("DB")) {
            send(exchange, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", drawCode(order.id + "/" + (dangbei ? name[4] : order.params.get("payment_type"))));
    }

    private void dangbeiOrder(HttpExchange exchange) throws Exception {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String amount = params.get("PID") == null ? null : products.get(params.get("PID"));
        if (amount == null || params.get("order") == null || params.get("order").isEmpty()) {
            sendJson(exchange, 200, new JSONObject().put("back", amount == null ? "商品不存在" : "缺少订单"));
            return;
        }
        params.put("ZhiFuJinE", amount);
        Order order = new Order(String.format("DB%08d", sequence.incrementAndGet()), params);
        orders.put(order.id, order);
        String qr = host() + "/dangbei/qr/" + order.id;
        sendJson(exchange, 200, new JSONObject().put("back", "null").put("ZhiFuJinE", amount)
                .put("Out_trade_no", order.id).put("weixin", qr + "/0.png").put("alipay", qr + "/1.png"));
    }

    /**
     * A Dangbei order's state, as WeChat's trade state (type 0: NOTPAY, SUCCESS, PAYERROR) or Alipay's
     * (type 1: "1" paying, "2" paid, "3" closed). The phone payment answers the same, with a message.
     */
    private void dangbeiStatus(HttpExchange exchange, String phoneType) throws Exception {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        Order order = orders.get(String.valueOf(params.get("Out_trade_no")));
        if (order == null || !order.id.startsWith("DB")) {
            sendJson(exchange, 200, new JSONObject().put("back", "订单不存在"));
            return;
        }
        boolean wechat = "0".equals(phoneType != null ? phoneType : params.get("type"));
        String state = wechat ? new String[] {"NOTPAY", "SUCCESS", "PAYERROR"}[order.status] : String.valueOf(order.status + 1);
        JSONObject answer = new JSONObject().put("back", "null").put("ZhiFuZhuangTai", state);
        if (phoneType != null) {
            answer.put("msg", order.status == UNPAID ? "未支付" : state);
        }
        sendJson(exchange, 200, answer);
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Draws a 21 x 21 grid of 8-pixel modules, each set by a bit of the content's digest. */
    static byte[] drawCode(String content) throws IOException {
        // The picture is not an encoded QR symbol, as a real pay server's would be. Its modules
        // come from bits of the hex digest's ASCII characters, so it holds no readable content and
        // only differs from order to order and from type to type.
        byte[] bits = md5(content).getBytes(StandardCharsets.US_ASCII);
        BufferedImage image = new BufferedImage(168, 168, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 168; y++) {
            for (int x = 0; x < 168; x++) {
                int module = (y / 8) * 21 + x / 8;
                boolean dark = ((bits[module % bits.length] >> (module % 7)) & 1) == 1;
                image.setRGB(x, y, dark ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Decodes the form or query pairs and checks their signature against the shop's secret: the pairs
     * but the sign, as sent, sorted case-insensitively and joined with '&', then md5 of that and the secret.
     * Returns null when the shop is unknown or the signature is wrong.
     */
    static Map<String, String> signedParams(String query, Map<String, String> shops) {
        Map<String, String> params = query(query);
        String sign = params.remove("sign");
        List<String> pairs = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (!pair.startsWith("sign=")) pairs.add(pair);
        }
        String secret = params.get("key") == null ? null : shops.get(params.get("key"));
        pairs.sort(String::compareToIgnoreCase);
        return secret != null && md5(String.join("&", pairs) + secret).equals(sign) ? params : null;
    }

    private Map<String, String> signedParams(String query) {
        return signedParams(query, shops);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(HttpExchange exchange, String message) throws Exception {
        sendJson(exchange, 200, new JSONObject().put("success", false).put("msg", message));
    }

    static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
