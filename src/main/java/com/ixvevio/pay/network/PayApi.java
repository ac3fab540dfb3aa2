package com.ixvevio.pay.network;

import android.os.AsyncTask;

import com.ixvevio.pay.PayInfo;

import java.util.HashMap;

/**
 * API for interacting with the backend payment services.
 */
public class PayApi {

    /**
     * A callback that receives a response after performing a task or request to the API.
     */
    public interface PayCallback extends ApiTask.Callback {

    }
    private static final String REQUEST_PAY_URL = "https://pay.store.example/api/request-pay";
    private static final String ORDER_STATUS_URL = "https://pay.store.example/api/order-status";

    /**
     * Setting: a system property that, when set (e.g. http://127.0.0.1:8080), replaces the scheme and host
     * of the API addresses. It is read when a request is made.
     */
    public static final String HOST_PROPERTY = "ixvevio.pay.host";

    private static String address(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        return (host == null || host.isEmpty()) ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Cancels the pending request registered for the given callback, if it has not finished.
     *
     * @param callback the pay callback for the request to cancel
     */
    public static void cancel(Object callback) {
        ApiTask task = ApiTask.findTask(callback);
        // A cancelled task runs onCancelled instead of onPostExecute, so the callback receives
        // neither onSuccess nor onError.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * 获取订单的状态
     *
     * @param orderId  订单的多说支付id
     * @param shopId   您的店铺的唯一标识符 己方店铺id
     * @param secret   密钥
     * @param callback `callback`: sucess 订单的状态 error 错误表
     */
    public static void queryOrder(String orderId, String shopId, String secret, final PayCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("key", shopId);
        String query = SignUtil.buildSignedQuery(params, secret);
        // Sent as a GET, since OrderStatusTask supplies no body.
        String url = address(ORDER_STATUS_URL) + "?" + query;
        OrderStatusTask task = new OrderStatusTask(url, callback,orderId);
        task.execute();
    }

    /**
     * 请求支付 来获取支付的uri和相关参数
     *
     * @param shopId   您的店铺的唯一标识符 己方店铺id
     * @param secret   密钥
     * @param callback `callback`: sucess 订单的状态 error 错误表
     */
    public static void requestPay(PayInfo payInfo, String shopId, String secret, final PayCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", payInfo.getName());
        params.put("price", String.valueOf(payInfo.getPrice()));
        params.put("quantity", String.valueOf(payInfo.getQuantity()));
        params.put("payment_type", payInfo.getPayWay() + "");
        params.put("notify_url", payInfo.getNotifyUrl());
        params.put("custom_data", payInfo.getCustomData().toString());
        params.put("view_type", "small");
        params.put("key", shopId);
        // Sent as a POST, since PayRequestTask returns this string from getBody(). getCustomData()
        // must not return null.
        String body = SignUtil.buildSignedQuery(params, secret);
        PayRequestTask task = new PayRequestTask(address(REQUEST_PAY_URL), callback, payInfo, body);
        task.execute();
    }
    /**
     * Requests the image at the given URL and delivers the decoded bitmap to the callback.
     *
     * To cancel the request before it finishes, see <code>cancel()</code>.
     *
     * @param url the URL of the image to load
     * @param callback the callback to receive the result and error messages
     */
    public static void loadImage(String url, final PayCallback callback) {
        // The image URL is used as given; HOST_PROPERTY does not apply.
        ImageTask task = new ImageTask(url, callback);
        task.execute();
    }
}
