/*
 * Receives a pay outcome: the finished PayOrder on success, or an error code and a message.
 */
package com.xiaomi.mitv.osspay.sdk.proxy;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public interface PayCallback
{
  void onSuccess(PayOrder order);

  void onError(int code, String message);
}
