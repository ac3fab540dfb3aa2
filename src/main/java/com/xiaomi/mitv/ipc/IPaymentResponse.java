/*
 * Callback interface the pay service uses to report back: onResult carries a code, a message and
 * optional data, and onComplete carries a final result Bundle.
 */
package com.xiaomi.mitv.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPaymentResponse extends IInterface
{
  public abstract void onResult(int code, String message, Bundle data)
    throws RemoteException;

  public abstract void onComplete(Bundle result)
    throws RemoteException;
}
