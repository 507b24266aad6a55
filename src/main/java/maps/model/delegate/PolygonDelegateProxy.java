/*
 * Client-side handle for a remote polygon object; requests are stamped with the polygon
 * descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class PolygonDelegateProxy extends RemoteProxyBase implements PolygonDelegate {
    public PolygonDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
    }
}
