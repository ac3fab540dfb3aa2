/*
 * Receiving side of the pay-service binder interface. It unpacks incoming transactions and calls
 * the matching abstract method. Transaction 1 is executeAsync, 2 is execute and 3 is query. Each
 * request Bundle arrives after an int flag that is nonzero only when a Bundle follows. Returned
 * Bundles are written back after the same kind of flag.
 */
package com.xiaomi.mitv.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class IPayServiceStub extends Binder
  implements IPayService
{
  /**
   * A null binder gives null. A binder with a matching local object is used directly. Any other
   * binder is wrapped in a proxy.
   */
  public static IPayService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("");
    if ((localInterface != null) && ((localInterface instanceof IPayService)))
      return (IPayService)localInterface;
    return new IPayServiceProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
      Bundle request = null;
    switch (code){
    default:
        // Unknown codes go to Binder's default handling, which decides the returned flag.
        handled = super.onTransact(code, data, reply, flags);
        break;
    case INTERFACE_TRANSACTION:
        reply.writeString("");
        break;
    case 1:
        data.enforceInterface("");
        // A zero flag leaves the request null, so implementations must accept a null request.
        if (data.readInt() != 0){
            request = Bundle.CREATOR.createFromParcel(data);
        }
        // The callback binder follows the request in the parcel, so the two reads must keep this
        // order.
        executeAsync(request, IPaymentResponseStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
    case 2:
        data.enforceInterface("");
          if (data.readInt() != 0){
              request = Bundle.CREATOR.createFromParcel(data);
          }
            Bundle executeResult = execute(request);
            reply.writeNoException();
            // The 1/0 flag before the Bundle lets the caller tell a null result apart from an
            // empty one.
            if (executeResult != null){
              reply.writeInt(1);
              executeResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }else{
              reply.writeInt(0);
            }
            break;
    case 3:
        data.enforceInterface("");
          if (data.readInt() != 0){
              request = Bundle.CREATOR.createFromParcel(data);
          }
            Bundle queryResult = query(request);
            reply.writeNoException();
            if (queryResult != null){
              reply.writeInt(1);
              queryResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }else{
              reply.writeInt(0);
            }
    }
    return handled;
  }
}
