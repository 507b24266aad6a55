/*
 * Client-side handle for a remote circle object; requests are stamped with the circle descriptor.
 */
package maps.model.delegate;

import android.os.IBinder;

public final class CircleDelegateProxy extends RemoteProxyBase implements CircleDelegate {
    public CircleDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }
}
