/*
 * Client side of the tile provider call: getTile writes x, y and zoom after the token, sends code
 * 1 and reads the tile back from the reply.
 */
package maps.model.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public final class TileProviderDelegateProxy extends RemoteProxyBase implements TileProviderDelegate {
    public TileProviderDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    @Override // maps.model.delegate.TileProviderDelegate
    public final Tile getTile(int x, int y, int zoom) throws RemoteException {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeInt(x);
        obtainRequestParcel.writeInt(y);
        obtainRequestParcel.writeInt(zoom);
        // Code 1 and the x, y, zoom order must match the stub's dispatch. The reply is recycled
        // here once the tile is read.
        Parcel transactForReply = transactForReply(1, obtainRequestParcel);
        Tile tile = (Tile) ParcelHelper.readParcelable(transactForReply, Tile.CREATOR);
        transactForReply.recycle();
        return tile;
    }
}
