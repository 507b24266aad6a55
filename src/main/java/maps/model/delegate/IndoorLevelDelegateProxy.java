/*
 * Client-side handle for a remote indoor level object; requests are stamped with its descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class IndoorLevelDelegateProxy extends RemoteProxyBase implements IndoorLevelDelegate {
    public IndoorLevelDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }
}
