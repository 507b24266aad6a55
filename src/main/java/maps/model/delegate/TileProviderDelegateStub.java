/*
 * Binder side of the tile provider call. dispatch decodes code 1 into getTile and writes the
 * result back. asInterface turns a raw binder into either the local object or a proxy.
 */
package maps.model.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class TileProviderDelegateStub extends DelegateBinder implements TileProviderDelegate {
    public TileProviderDelegateStub() {
        super("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    public static TileProviderDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
        return queryLocalInterface instanceof TileProviderDelegate ? (TileProviderDelegate) queryLocalInterface : new TileProviderDelegateProxy(iBinder);
    }

    @Override // maps.model.delegate.DelegateBinder
    public final boolean dispatch(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Only code 1 is known. Any other code returns false, which DelegateBinder.onTransact
        // returns unchanged.
        if (code == 1) {
            int x = parcel.readInt();
            int y = parcel.readInt();
            int zoom = parcel.readInt();
            ParcelHelper.validateHeader(parcel);
            Parcelable tile = getTile(x, y, zoom);
            // The no-exception marker must come first, so the proxy's readException passes before
            // it reads the tile.
            parcel2.writeNoException();
            // A leading 0 means no tile and a leading 1 means a tile follows. The tile is written
            // with flag 1, the return-value flag.
            if (tile == null) {
                parcel2.writeInt(0);
            } else {
                parcel2.writeInt(1);
                tile.writeToParcel(parcel2, 1);
            }
            return true;
        }
        return false;
    }
}
