// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (see Projection).
// Only the factories the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /**
     * The camera that shows the bounds as large as fits in the view less the padding on each side,
     * centred, with no bearing nor tilt. Needs the map view laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size"
                        + " can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = Projection.mercatorX(bounds.southwest.longitude);
            double east = Projection.mercatorX(bounds.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.mercatorY(bounds.northeast.latitude);
            double south = Projection.mercatorY(bounds.southwest.latitude);
            double world0 = Projection.worldSize(0.0f, density);
            double zoomX = Math.log(Math.max(1, width - 2 * padding) / ((east - west) * world0)) / Math.log(2.0);
            double zoomY = Math.log(Math.max(1, height - 2 * padding) / ((south - north) * world0)) / Math.log(2.0);
            float zoom = (float) Math.min(zoomX, zoomY);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                    Projection.longitude((west + east) / 2.0));
            return new CameraPosition(center, zoom, 0.0f, 0.0f);
        });
    }
}
