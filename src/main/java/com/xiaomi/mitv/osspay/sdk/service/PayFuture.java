/*
 * A one-shot future that the service callbacks complete through setResult or setException. The
 * execute method blocks for up to 15 minutes for that outcome. It maps cancellation, timeout,
 * interruption and wrapped failures onto payment exceptions.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.os.Looper;
import android.util.Log;

import com.xiaomi.mitv.osspay.sdk.exception.PayConnectionException;
import com.xiaomi.mitv.osspay.sdk.exception.PayException;
import com.xiaomi.mitv.osspay.sdk.exception.PayFailedException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class PayFuture extends FutureTask
  implements PayRequest
{
  PayFuture()
  {
    super(new PayRequestCallable());
  }

  /**
   * Service-binding callbacks are delivered on the main thread. If the main thread blocked here,
   * the result would never be delivered.
   */
  private void checkNotMainThread()
  {
    Looper looper = Looper.myLooper();
    if ((looper != null) && (looper == Looper.getMainLooper()))
      throw new IllegalStateException("calling this from your main thread can lead to deadlock");
  }

  private Object getResult(Long timeout, TimeUnit unit)
    throws PayException
  {
    // An outcome that is already set returns at once, so the main-thread check is only needed when
    // get() might wait.
    if (!isDone())
      checkNotMainThread();
    try
    {
      // A null timeout waits with no limit; execute passes 15 minutes, i.e. 900 seconds.
      if (timeout == null){
          return get();
      }
      return get(timeout.longValue(), unit);
    }
    catch (CancellationException cancellationException)
    {
      // Cancellation is what onResult in PayServiceTask triggers for code 4.
      throw new PayFailedException(""+ cancellationException.getMessage());
    }
    catch (TimeoutException timeoutException)
    {
      throw new PayFailedException("");
    }
    catch (InterruptedException interruptedException)
    {
      throw new PayFailedException("");
    }
    catch (ExecutionException executionException)
    {
    // Payment exceptions stored through setException come back out unchanged. Any other cause
    // becomes a generic PayException with code 50003.
    Object cause = executionException.getCause();
    if ((cause instanceof PayFailedException))
        throw ((PayFailedException)cause);
    if ((cause instanceof PayConnectionException))
        throw ((PayConnectionException)cause);
    if ((cause instanceof PayException))
        throw ((PayException)cause);
    Log.w("PayServiceManager", "Unexpected exception:" + executionException.getMessage());
    throw new PayException(50003, "Unexpected error.");
    }
    finally
    {
        // Cancelling an already completed future changes nothing. After a timeout, it makes any
        // later setResult or setException a no-op.
        cancel(true);
    }
  }

    @Override
    public Object execute() throws PayException {

            return getResult(Long.valueOf(15), TimeUnit.MINUTES);
    }

  public void setResult(Object result) {
      // Exposes FutureTask's protected set so the service callbacks can complete the future.
      super.set(result);
  }

  @Override
  public void setException(Throwable throwable) {
    // Widened to public so the connection class can fail the future on bind or service errors.
    super.setException(throwable);
  }
}
