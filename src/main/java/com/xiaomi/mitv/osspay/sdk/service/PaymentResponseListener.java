/*
 * Binder stub that passes both service answers, onResult and onComplete, unchanged to the owning
 * PayServiceTask.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.os.Bundle;

import com.xiaomi.mitv.ipc.IPaymentResponseStub;

/* hands the pay service's answer to its task */
class PaymentResponseListener extends IPaymentResponseStub
{
  private final PayServiceTask task;

  PaymentResponseListener(PayServiceTask task)
  {
    this.task = task;
  }

  @Override
  public void onResult(int code, String message, Bundle data)
  {
    task.onResult(code, message, data);
  }

  @Override
  public void onComplete(Bundle result)
  {
    task.onComplete(result);
  }
}
