/*
 * Talks to the platform pay service that answers an intent action.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

class PayServiceClient
{
  private final Context context;

  PayServiceClient(Context context)
  {
    this.context = context;
  }

  boolean isSupported()
  {
    Intent intent = new Intent("com.xiaomi.mitv.action.PAYMENT_OSSTHIRDPARTY");
    // The service counts as supported when at least one installed service answers the action;
    // nothing is bound here.
    return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
  }

  PayRequest createRequest(final Bundle bundle)
  {
    // The task's onConnected sends the Bundle to payService together with a response object from
    // createResponse. Whatever start returns is the PayRequest.
    return new PayServiceTask(context) {
      @Override
      protected void onConnected() throws RemoteException
      {
        payService.executeAsync(bundle, createResponse());
      }
    }.start();
  }
}
