package app.camera;

/**
 * Una entrada del historial de extents del mapa.
 */
public final class ExtentEntry {

    public final CameraParams params;

    public ExtentEntry(CameraParams params) {
        this.params = params;
    }
}
