package com.xiaomi.mitv.osspay.sdk.service;

import java.util.concurrent.Callable;

/* PayFuture is never run: the pay service's answer sets its result */
class PayRequestCallable implements Callable
{
  @Override
  public Object call()
  {
    // This value is never read, because the future's result comes from the service's answer.
    return null;
  }
}
