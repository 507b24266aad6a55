// Stand-in for Google Play services' com.google.android.gms.maps.Projection (play-services-maps is not
// on the class path: its renderer needs Google Play services). Only the members the app calls.
// Stand-in parts: a snapshot of the camera and the view size; Web Mercator with a 256 dp world at
// zoom 0, the camera target at the view centre, the bearing turning the map; tilt is ignored.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Latitude where the square Web Mercator world ends. */
    static final double MAX_LATITUDE = 85.05112877980659;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** World size in pixels at the camera zoom. */
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
        this.targetX = mercatorX(camera.target.longitude) * worldSize;
        this.targetY = mercatorY(camera.target.latitude) * worldSize;
        double bearing = Math.toRadians(camera.bearing);
        this.cos = Math.cos(bearing);
        this.sin = Math.sin(bearing);
    }

    /** Size in pixels of the whole world at a zoom level: 256 dp at zoom 0, doubling per level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude to a fraction of the world width, 0 at 180 W. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a fraction of the world height, 0 at the north edge. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0)) / (2.0 * Math.PI);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }

    static double latitude(double mercatorY) {
        double y = Math.max(0.0, Math.min(1.0, mercatorY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    /** World pixel x of a longitude, taken on the copy of the world nearest the camera target. */
    double worldX(double longitude) {
        double x = mercatorX(longitude) * worldSize;
        double dx = x - targetX;
        dx -= Math.rint(dx / worldSize) * worldSize;
        return targetX + dx;
    }

    double worldY(double latitude) {
        return mercatorY(latitude) * worldSize;
    }

    /** Screen offset of a world pixel from the view centre: turned by minus the bearing. */
    float[] toScreen(double worldX, double worldY) {
        double dx = worldX - targetX;
        double dy = worldY - targetY;
        return new float[] {(float) (width / 2.0 + dx * cos + dy * sin),
                (float) (height / 2.0 - dx * sin + dy * cos)};
    }

    /** World pixel under a screen position (the inverse of toScreen), not wrapped. */
    double[] toWorld(double screenX, double screenY) {
        double sx = screenX - width / 2.0;
        double sy = screenY - height / 2.0;
        return new double[] {targetX + sx * cos - sy * sin, targetY + sx * sin + sy * cos};
    }

    double getWorldSize() {
        return worldSize;
    }

    CameraPosition getCamera() {
        return camera;
    }

    public Point toScreenLocation(LatLng location) {
        float[] screen = toScreen(worldX(location.longitude), worldY(location.latitude));
        return new Point(Math.round(screen[0]), Math.round(screen[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] world = toWorld(point.x, point.y);
        return new LatLng(latitude(world[1] / worldSize), longitude(world[0] / worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (double[] corner : new double[][] {toWorld(0, height), toWorld(width, height),
                toWorld(0, 0), toWorld(width, 0)}) {
            minX = Math.min(minX, corner[0]);
            maxX = Math.max(maxX, corner[0]);
            minY = Math.min(minY, corner[1]);
            maxY = Math.max(maxY, corner[1]);
        }
        LatLngBounds bounds;
        if (maxX - minX >= worldSize) {
            bounds = new LatLngBounds(new LatLng(latitude(maxY / worldSize), -180.0),
                    new LatLng(latitude(minY / worldSize), Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(
                    new LatLng(latitude(maxY / worldSize), longitude(minX / worldSize)),
                    new LatLng(latitude(minY / worldSize), longitude(maxX / worldSize)));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
