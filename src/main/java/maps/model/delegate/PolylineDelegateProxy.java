/*
 * Client-side handle for a remote polyline object; requests are stamped with its descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class PolylineDelegateProxy extends RemoteProxyBase implements PolylineDelegate {
    public PolylineDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }
}
