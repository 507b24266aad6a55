// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (see LatLng).
// Stand-in parts: the marker keeps its own state; GoogleMap builds it with the list it sits in and a
// callback that redraws the map. Marker(MarkerDelegate) is kept for the first commit's
// MarkerClickListenerWrapper, which wraps a delegate the real client would hand it.
package com.google.android.gms.maps.model;

import java.util.List;

import maps.model.delegate.MarkerDelegate;

public final class Marker {

    private final MarkerDelegate delegate;
    private final List<? super Marker> owner;
    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private float alpha = 1.0f;
    private boolean flat;
    private float rotation;

    public Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
        this.owner = null;
        this.onChange = null;
    }

    /** Stand-in constructor: a marker shown by a map, in its owner list. */
    public Marker(MarkerOptions options, List<? super Marker> owner, Runnable onChange) {
        this.delegate = null;
        this.owner = owner;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.alpha = options.getAlpha();
        this.flat = options.isFlat();
        this.rotation = options.getRotation();
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /** Takes the marker off its map; a removed marker stays off. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
        changed();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isFlat() {
        return flat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return delegate != null && o instanceof Marker && delegate.equals(((Marker) o).delegate);
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.hashCode() : System.identityHashCode(this);
    }
}
