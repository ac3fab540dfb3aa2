/*
 * Public entry point for payments. A payment becomes a Bundle of extra_ keys, which the client
 * turns into a request. A PayAsyncTask then waits for that request and reports through the
 * callback. When the service replies with success, parseOrder reads the reply Bundle into a
 * PayOrder.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

public class PayManager
{
  /**
   * Read only while pay builds its Bundle, so setPreview must be called before pay to affect that
   * payment.
   */
  private boolean preview;
  private PayServiceClient client;

  public PayManager(Context context)
  {
    client = new PayServiceClient(context);
    preview = false;
  }

  public void pay(long appId, String customerOrderId, String productName, long price, String orderDesc, String extraData, PayCallback callback)
  {
    Bundle bundle = new Bundle();
    bundle.putBoolean("extra_preview", preview);
    bundle.putLong("extra_appid", appId);
    bundle.putLong("extra_price", price);
    bundle.putString("extra_data", extraData);
    bundle.putString("extra_corderId", customerOrderId);
    bundle.putString("extra_orderDesc", orderDesc);
    bundle.putString("extra_productName", productName);

    PayRequest request = client.createRequest(bundle);

    PayAsyncTask task = new PayAsyncTask(this, request, callback);
    // The thread-pool executor lets several payments wait in parallel instead of queueing behind
    // one another on AsyncTask's default serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  public void setPreview(boolean preview)
  {
    this.preview = preview;
  }

  public boolean isSupported()
  {
    return client.isSupported();
  }

  PayOrder parseOrder(Bundle bundle)
  {
    String orderId = null;
    String customerOrderId = null;
    long paytime = 0;
    long createtime = 0;
    long payfee = 0;
    // A null Bundle gives a PayOrder with null ids and zero times and fee. Missing keys give the
    // same defaults from Bundle's getters.
    if (bundle != null ){
      orderId = bundle.getString("mi_orderId");
      customerOrderId = bundle.getString("customer_orderId");
      paytime = bundle.getLong("paytime");
      payfee = bundle.getLong("payfee");
      createtime = bundle.getLong("createtime");
    }
    return new PayOrder(orderId, customerOrderId, paytime, createtime, payfee);
  }
}
