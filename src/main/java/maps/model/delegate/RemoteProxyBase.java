/*
 * Client-side base that sends calls to a remote binder. obtainRequestParcel starts each request
 * with the interface token. transactForReply or transactVoid then sends it and rethrows any
 * exception the remote side wrote into the reply.
 */
package maps.model.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    public RemoteProxyBase(IBinder remote, String str) {
        this.binder = remote;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Always recycles the request. On a RuntimeException the reply is recycled too; otherwise it
     * is returned for the caller to read and recycle.
     */
    public final Parcel transactForReply(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    public final Parcel obtainRequestParcel() {
        Parcel paramParcel = Parcel.obtain();
        paramParcel.writeInterfaceToken(this.descriptor);
        return paramParcel;
    }

    /**
     * For calls with no result; both parcels are recycled whatever happens.
     */
    public final void transactVoid(int code, Parcel request) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, request, obtain, 0);
            obtain.readException();
        } finally {
            request.recycle();
            obtain.recycle();
        }
    }
}
