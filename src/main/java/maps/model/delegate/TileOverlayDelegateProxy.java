/*
 * Client-side handle for a remote tile overlay object; requests are stamped with its descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class TileOverlayDelegateProxy extends RemoteProxyBase implements TileOverlayDelegate {
    public TileOverlayDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
    }
}
