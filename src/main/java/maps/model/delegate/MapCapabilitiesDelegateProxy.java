/*
 * Client-side handle for a remote map capabilities object; requests are stamped with its
 * descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class MapCapabilitiesDelegateProxy extends RemoteProxyBase implements MapCapabilitiesDelegate {
    public MapCapabilitiesDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMapCapabilitiesDelegate");
    }
}
