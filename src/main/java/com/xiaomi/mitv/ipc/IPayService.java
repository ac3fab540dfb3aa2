/*
 * Binder interface of the remote pay service with three calls that take a request Bundle. The
 * asynchronous call reports through a response callback, and the other two calls return a Bundle
 * directly.
 */
package com.xiaomi.mitv.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPayService extends IInterface
{
  public abstract void executeAsync(Bundle request, IPaymentResponse response)
    throws RemoteException;

  public abstract Bundle execute(Bundle request)
    throws RemoteException;

  public abstract Bundle query(Bundle request)
    throws RemoteException;
}
