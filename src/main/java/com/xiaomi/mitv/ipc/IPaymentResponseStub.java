/*
 * Receiving side of the payment-response callback. Transaction 1 is unpacked into onComplete, and
 * transaction 2 into onResult. Optional Bundles are preceded by an int presence flag.
 */
package com.xiaomi.mitv.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPaymentResponseStub extends Binder
  implements IPaymentResponse
{
  public IPaymentResponseStub()
  {
    // Registering this object under the descriptor lets asInterface return it directly when caller
    // and callee share a process.
    attachInterface(this, "com.xiaomi.mitv.pay.open.IPaymentResponse");
  }

  public static IPaymentResponse asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.xiaomi.mitv.pay.open.IPaymentResponse");
    if ((localInterface != null) && ((localInterface instanceof IPaymentResponse)))
      return (IPaymentResponse)localInterface;
    return new IPaymentResponseProxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
      Bundle resultData = null;
      Bundle completeData = null;
    switch (code){
    default:
        handled = super.onTransact(code, data, reply, flags);
        break;
    case INTERFACE_TRANSACTION:
        reply.writeString("com.xiaomi.mitv.pay.open.IPaymentResponse");
        break;
    case 1:
        data.enforceInterface("com.xiaomi.mitv.pay.open.IPaymentResponse");
        if (data.readInt() != 0){
            completeData = Bundle.CREATOR.createFromParcel(data);
        }
        onComplete(completeData);
        break;
    case 2:
        data.enforceInterface("com.xiaomi.mitv.pay.open.IPaymentResponse");
          // Code, message and then the optional Bundle must be read in the order the sender wrote
          // them.
          int resultCode = data.readInt();
          String message = data.readString();
          if (data.readInt() != 0){
              resultData = Bundle.CREATOR.createFromParcel(data);
          }
          onResult(resultCode, message,resultData);
    }
    return handled;
  }

}
