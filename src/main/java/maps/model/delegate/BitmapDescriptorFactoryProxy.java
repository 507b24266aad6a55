/*
 * Client-side handle for a remote bitmap descriptor factory object; RemoteProxyBase stamps each
 * request with the descriptor given here.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class BitmapDescriptorFactoryProxy extends RemoteProxyBase implements BitmapDescriptorFactoryDelegate {
    public BitmapDescriptorFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
