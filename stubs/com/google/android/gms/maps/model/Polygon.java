// Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon (see LatLng).
// Stand-in part: GoogleMap builds it with the list it sits in and a callback that redraws the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<? super Polygon> owner;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private boolean visible = true;

    /** Stand-in constructor: a polygon shown by a map, in its owner list. */
    public Polygon(PolygonOptions options, List<? super Polygon> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.points = new ArrayList<>(options.getPoints());
        this.holes = new ArrayList<>();
        for (List<LatLng> hole : options.getHoles()) {
            this.holes.add(new ArrayList<>(hole));
        }
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }
}
