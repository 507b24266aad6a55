// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay (see LatLng).
// Stand-in parts: GoogleMap builds it with a callback that asks for tiles and redraws;
// getTileProvider gives the map the provider to ask.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final Runnable onChange;
    private final TileProvider tileProvider;
    private final float zIndex;
    private boolean visible;

    /** Stand-in constructor: an overlay shown by a map. */
    public TileOverlay(TileOverlayOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** The provider asked for this overlay's tiles. Stand-in member. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
