package com.google.vr.sdk.common.deps;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that is also its own IInterface; subclasses call routeToSuperOrEnforceInterface before
 * decoding a transaction code themselves.
 */
public class b_2 extends Binder implements IInterface {

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Codes above the last call transaction are passed to the superclass; for all other codes the
   * interface descriptor is enforced and false is returned so the caller handles the transaction.
   */
  protected boolean routeToSuperOrEnforceInterface(
      int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean handled;
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      // Throws SecurityException when the parcel was written for another descriptor, so a
      // mismatched caller never reaches the subclass handler.
      data.enforceInterface(getInterfaceDescriptor());
      handled = false;
    }
    return handled;
  }
}
