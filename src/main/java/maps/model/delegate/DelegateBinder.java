/*
 * Base for the binder side of these delegates. Registering itself under a descriptor lets
 * queryLocalInterface return this object within the process. onTransact checks each call's token
 * before passing the call to dispatch.
 */
package maps.model.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DelegateBinder extends Binder implements IInterface {
    public DelegateBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range are system transactions handled by Binder itself
        if (code > 16777215) {
            // Binder handles the system codes it knows; codes it leaves unhandled still reach
            // dispatch.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's token differs, so a proxy must write the
            // token through obtainRequestParcel first.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatch(code, data, reply, flags);
    }

    public abstract boolean dispatch(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException;
}
