/*
 * Opens the payment screen and hands it the order data and callback through an in-memory session
 * table keyed by a random token. pay stores a PaySession under a fresh UUID and starts
 * PaymentActivity with only that token as an extra. findSession and removeSession are
 * package-private, so code in this package can fetch a session by token and drop it. init keeps
 * the app key and secret in static fields that the getters return, so it must run before anything
 * reads them.
 */
package com.ixvevio.pay;

import android.content.Context;
import android.content.Intent;

import com.ixvevio.pay.model.PaySession;
import com.ixvevio.pay.ui.PaymentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 电视支付入口
 */
public class TVPayment {

    /**
     * 支付状态回调，status 取值见 {@link com.ixvevio.pay.model.OrderStatus}
     */
    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    private static String appKey;
    private static String appSecret;
    /**
     * Every access below locks this map; a session stays in it until removeSession is called with
     * its token.
     */
    private static final Map<String, PaySession> sessions = new HashMap<>();

    public static void init(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static String getAppKey() { return appKey; }

    public static String getAppSecret() { return appSecret; }

    /**
     * 打开支付页面
     */
    public static void pay(Context context, PayInfo info, Callback callback) {
        // A random UUID gives each call its own key, so concurrent payments do not overwrite each
        // other's session.
        String token = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(token, new PaySession(info, callback));
        }
        // Only the token travels in the Intent, so the PayInfo and Callback objects never have to
        // be parcelled.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_TOKEN, token);
        context.startActivity(intent);
    }

    static PaySession findSession(String token) {
        synchronized (sessions) {
            // A null token returns null with no lookup; an unknown or already removed token also
            // gives null.
            return null == token ? null : sessions.get(token);
        }
    }

    static void removeSession(String token) {
        synchronized (sessions) {
            sessions.remove(token);
        }
    }
}
