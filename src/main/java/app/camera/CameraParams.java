package app.camera;

import com.google.android.gms.maps.model.LatLng;

/**
 * Estado de la cámara del mapa: posición, zoom, inclinación y orientación. Se guarda en el
 * historial de extents y en los marcadores.
 */
public final class CameraParams {

    public LatLng target;
    public float zoom;
    public float tilt;
    public float bearing;

    public CameraParams() {
    }

    public CameraParams(LatLng target, float zoom, float bearing, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }
}
