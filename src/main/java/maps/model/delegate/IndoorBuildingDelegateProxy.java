/*
 * Client-side handle for a remote indoor building object; requests are stamped with its
 * descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class IndoorBuildingDelegateProxy extends RemoteProxyBase implements IndoorBuildingDelegate {
    public IndoorBuildingDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }
}
