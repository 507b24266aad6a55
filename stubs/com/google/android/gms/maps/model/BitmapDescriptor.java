// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (see LatLng):
// a marker image. The stand-in keeps a bitmap, an image file path or the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final String path;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, String path, float hue) {
        this.bitmap = bitmap;
        this.path = path;
        this.hue = hue;
    }

    /**
     * The image, read from the file on first use for fromPath; null for a default marker.
     * Stand-in member (the real descriptor is opaque), read by the stand-in's drawing.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    /** Hue of the default marker in [0, 360), or -1 when the descriptor is an image. Stand-in member. */
    public float getHue() {
        return hue;
    }
}
