/*
 * Binds to the pay service on a background thread and gives the caller a future that the service
 * callbacks complete. start submits this object to a shared thread pool, and run performs the
 * bind. Once connected, the binder is wrapped as the service interface and handed to onConnected,
 * and the binding is always released afterwards. Bind failures, remote errors and unexpected
 * disconnects fail the future with an exception.
 */
package com.xiaomi.mitv.osspay.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.mitv.ipc.IPayService;
import com.xiaomi.mitv.ipc.IPayServiceStub;
import com.xiaomi.mitv.osspay.sdk.exception.PayConnectionException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class PayServiceConnection
  implements ServiceConnection, Runnable
{
  /**
   * Shared by every connection; a cached pool creates threads on demand and reuses idle ones.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();
  final String action;
  private Context context;
  protected IPayService payService;
  /**
   * Created once per connection, so each connection answers exactly one request.
   */
  protected PayFuture future;

  public PayServiceConnection(Context context)
  {
    this(context, "com.xiaomi.mitv.action.PAYMENT_OSSTHIRDPARTY");
  }

  private PayServiceConnection(Context context, String action)
  {
    this.context = context;
    this.action = action;
    this.future = new PayFuture();
  }

  public final PayRequest start()
  {
    executor.execute(this);
    // Returns at once; the caller blocks later on the returned request's execute.
    return future;
  }

  protected abstract void onConnected()
    throws RemoteException;

  protected void bind()
  {
    Intent intent = new Intent(this.action);
    // Android 5.0 and later reject bindService with an implicit intent, so a package is set from
    // that level up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        intent.setPackage("");
    if (!this.context.bindService(intent, this, Context.BIND_AUTO_CREATE)){
        this.future.setException(new PayConnectionException("bind to service failed"));
        // Fails the future first, so a waiting caller is released even though no connection will
        // ever arrive.
        unbind();
        Log.i("PayServiceManager", "bind service failed");
    }
  }

  protected void unbind(){
        try{
            Log.i("PayServiceManager", "unbind service called.");
            context.unbindService(this);
        }catch (Exception e){
            // the service was not bound
        }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service){
      Log.d("PayServiceManager", "onServiceConnected");
      try{
        this.payService = IPayServiceStub.asInterface(service);
        onConnected();
      }catch (RemoteException remoteException){
        this.future.setException(remoteException);
          return;
      }finally{
        // Unbinding as soon as onConnected returns means a result that arrives later must come
        // through a callback rather than through payService.
        unbind();
      }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    Log.w("PayServiceManager", "onServiceDisconnected");
    // Only an unfinished future is failed, so a disconnect after the result was set does not
    // overwrite it.
    if (!this.future.isDone()){
      Log.e("PayServiceManager", "service disconnected, but task is not completed");
      this.future.setException(new PayConnectionException("active pay service exits unexpectedly"));
    }
    unbind();
    this.payService = null;
  }

  @Override
  public void run()
  {
    bind();
  }
}
