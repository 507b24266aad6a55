/*
 * Client-side handle for a remote marker object; requests are stamped with the marker descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class MarkerDelegateProxy extends RemoteProxyBase implements MarkerDelegate {
    public MarkerDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
