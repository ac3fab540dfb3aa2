/*
 * Client side of a response binder that sends results back one-way. onComplete uses code 1 with a
 * Bundle, and onResult uses code 2 with an int code, a message and a Bundle. Each call writes the
 * interface token first and recycles its parcel in finally.
 */
package com.xiaomi.mitv.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IPaymentResponseProxy implements IPaymentResponse
{
  private final IBinder remote;

  IPaymentResponseProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return remote;
  }

  @Override
  public void onComplete(Bundle result) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.xiaomi.mitv.pay.open.IPaymentResponse");
      writeBundle(data, result);
      // With FLAG_ONEWAY the call returns without waiting, so no reply parcel is passed and no
      // exception from the receiver comes back.
      remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }

  @Override
  public void onResult(int code, String message, Bundle result) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.xiaomi.mitv.pay.open.IPaymentResponse");
      data.writeInt(code);
      data.writeString(message);
      writeBundle(data, result);
      remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }

  private static void writeBundle(Parcel data, Bundle bundle)
  {
    // The 1 or 0 marker lets the receiver tell a null result from a present one.
    if (bundle != null) {
      data.writeInt(1);
      bundle.writeToParcel(data, 0);
    } else {
      data.writeInt(0);
    }
  }
}
