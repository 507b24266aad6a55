/*
 * Binder-side base for marker delegates, with a converter from a raw binder to the marker
 * interface.
 */
package maps.model.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerDelegateStub extends DelegateBinder implements MarkerDelegate {
    public static MarkerDelegate asInterface(IBinder iBinder) {
        // Null maps to null. A binder from this process yields its local object, and any other
        // binder is wrapped in a MarkerDelegateProxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return queryLocalInterface instanceof MarkerDelegate ? (MarkerDelegate) queryLocalInterface : new MarkerDelegateProxy(iBinder);
    }

    protected MarkerDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
