// Stand-in for Google Play services' com.google.android.gms.maps.model.RuntimeRemoteException (see
// LatLng): a RemoteException from the map's delegate, rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
