/*
 * Runs one pay request on a worker thread and turns its outcome into a callback. The background
 * step blocks on the request and converts the reply into a PayResult. The UI-thread step passes
 * that result to the callback as either success or error.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.exception.PayException;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.data.PayResult;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

class PayAsyncTask extends AsyncTask
{
  private final PayCallback callback;
  private final PayRequest request;
  final PayManager manager;

  PayAsyncTask(PayManager manager, PayRequest request, PayCallback callback)
  {
    this.manager = manager;
    this.request = request;
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object[] params){
    // Runs on the worker thread, because the request's execute call may block until the service
    // answers.
    return fetchResult((Void[])params);
  }

  @Override
  protected void onPostExecute(Object result){
    // AsyncTask calls this on the main thread with the value returned by doInBackground.
    deliverResult((PayResult)result);
  }

  protected PayResult fetchResult(Void[] params){
    PayResult result;
    try{
      PayResult response = (PayResult)this.request.execute();
        // Code 0 means success: the reply Bundle is turned into a PayOrder by the manager. Any
        // other code keeps only the code and message.
        if (response.getCode() == 0){

            result = new PayResult(0, null,this.manager.parseOrder((Bundle)response.getData()));
        }else{
            result = new PayResult(response.getCode(), response.getMessage());
             }
    }
    catch (PayException e){
            // Connection, timeout and service failures all end here, so the callback always gets a
            // code instead of an exception.
            result = new PayResult(e.getCode(), e.getMessage());
    }
    return result;
  }

  protected void deliverResult(PayResult result){
      // With no callback the result is dropped; otherwise code 0 goes to onSuccess and all other
      // codes go to onError.
      if (this.callback != null)
      if (result.getCode() == 0)
        this.callback.onSuccess((PayOrder)result.getData());
      else
        this.callback.onError(result.getCode(), result.getMessage());
  }
}
