// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (see Projection): a
// camera change, worked out against the map's camera and view size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** The change: gives the new camera from the current one, the view size and the density. */
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
