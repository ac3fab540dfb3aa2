/*
 * Client side of a binder interface. Each call writes a header and an optional Bundle into a
 * Parcel, transacts with the remote binder and rethrows any exception the service reported.
 * executeAsync uses code 1 and passes the response object's binder, so the service can answer
 * later. execute and query use codes 2 and 3 and read a reply Bundle.
 */
package com.xiaomi.mitv.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IPayServiceProxy implements IPayService
{
  private final IBinder remote;

  IPayServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return remote;
  }

  @Override
  public void executeAsync(Bundle request, IPaymentResponse response) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      writeRequest(data, request);
      data.writeStrongBinder(response != null ? response.asBinder() : null);
      // Flags 0 make this a blocking two-way call, even though the result comes back later through
      // response.
      remote.transact(1, data, reply, 0);
      // Rethrows an exception the service wrote into the reply, before anything else is read from
      // it.
      reply.readException();
    } finally {
      // Both parcels come from a pool and are recycled on every path, including exceptions.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public Bundle execute(Bundle request) throws RemoteException
  {
    return call(2, request);
  }

  @Override
  public Bundle query(Bundle request) throws RemoteException
  {
    return call(3, request);
  }

  private Bundle call(int code, Bundle request) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      writeRequest(data, request);
      remote.transact(code, data, reply, 0);
      reply.readException();
      // A leading int marks whether a Bundle follows; 0 means the service returned null.
      return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  private static void writeRequest(Parcel data, Bundle request)
  {
    // After the token comes a 1 followed by the Bundle, or a lone 0 for null. The reply is read
    // with the same marker layout.
    data.writeInterfaceToken("");
    if (request != null) {
      data.writeInt(1);
      request.writeToParcel(data, 0);
    } else {
      data.writeInt(0);
    }
  }
}
