package com.xiaomi.mitv.osspay.sdk.service;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mitv.ipc.IPaymentResponse;
import com.xiaomi.mitv.osspay.sdk.data.PayResult;

/**
 * Adds the payment-response handling to a service connection. Completion and result callbacks are
 * turned into outcomes on the shared future: a PayResult, or a cancellation for code 4.
 */
abstract class PayServiceTask extends PayServiceConnection
{
  public PayServiceTask(Context context)
  {
    super(context);
  }

  protected IPaymentResponse createResponse()
  {
    return new PaymentResponseListener(this);
  }

  protected void onComplete(Bundle bundle){
    // A completion Bundle that contains an "intent" key sets nothing, so the future stays pending
    // until another callback or the timeout.
    if (!bundle.containsKey("intent")){
            PayResult result = new PayResult(0, null, bundle);
      future.setResult(result);
    }
  }

  protected void onResult(int code, String message, Bundle bundle){

    // Code 4 cancels the future, which the waiting execute call reports as a PayFailedException.
    if (code == 4){

      future.cancel(true);
    }else{
     PayResult   result = new PayResult(mapErrorCode(code), message, null);
      future.setResult(result);
    }
  }

  protected int mapErrorCode(int code)
  {
    // Codes below 10000 are shifted into the 40000 range: 2 becomes 40002 and even 0 becomes
    // 40000, so this path never reports success. 10500 stays 10500.
    if (code < 10000)
        code += 40000;
    return code;
  }
}
