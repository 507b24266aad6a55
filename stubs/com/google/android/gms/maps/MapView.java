// Stand-in for the view Google Play services' map draws into (the real renderer needs Google Play
// services). Paints plain shapes with Canvas: a flat background for the map type, the tiles the tile
// overlays' providers gave, polygons, polylines and markers (icon image, or a circle in the default
// marker's hue). Turns touches into the map's gestures: tap, long press, drag (pan) and double tap
// (zoom in), each allowed by UiSettings as on the real map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends plain View and has no onCreate, onResume, onPause or other lifecycle methods, unlike the
 * real MapView, a FrameLayout whose lifecycle calls the host must forward.
 */
public final class MapView extends View {

    /** Size in dp of the default marker drawn when a marker has no image. */
    private static final float DEFAULT_MARKER_DP = 24f;

    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;

    /**
     * Package-private here, so only this package can build it; the real MapView has a public
     * MapView(Context) constructor.
     */
    MapView(Context context) {
        super(context);
        this.map = new GoogleMap(this);
        // Only tap, long press, one-finger drag and double tap become map gestures; pinch zoom,
        // two-finger rotate and tilt, which the real map handles, do nothing here.
        this.gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.clickAt(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longClickAt(new Point((int) e.getX(), (int) e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                dragging = true;
                map.panBy(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!map.getUiSettings().isZoomGesturesEnabled()) {
                    return false;
                }
                CameraPosition camera = map.getCameraPosition();
                map.setCamera(new CameraPosition(camera.target, camera.zoom + 1, camera.tilt, camera.bearing));
                return true;
            }
        });
    }

    /**
     * Hands the map over at once, unlike the real class, which gives it only through getMapAsync
     * and its OnMapReadyCallback.
     */
    GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSized();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.postCameraIdle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(background(map.getMapType()));
        Projection projection = map.getProjection();
        CameraPosition camera = projection.getCamera();

        // Ground objects in z-index order: drawn in world pixels shifted so the target is at the
        // centre, on a canvas turned by minus the bearing.
        List<Object> ground = new ArrayList<>();
        ground.addAll(map.getTileOverlays());
        ground.addAll(map.getPolygons());
        ground.addAll(map.getPolylines());
        Collections.sort(ground, (a, b) -> Float.compare(zIndex(a), zIndex(b)));
        canvas.save();
        canvas.rotate(-camera.bearing, getWidth() / 2f, getHeight() / 2f);
        for (Object object : ground) {
            if (object instanceof TileOverlay) {
                drawTiles(canvas, projection, (TileOverlay) object);
            } else if (object instanceof Polygon) {
                drawPolygon(canvas, projection, (Polygon) object);
            } else {
                drawPolyline(canvas, projection, (Polyline) object);
            }
        }
        canvas.restore();

        for (Marker marker : map.getMarkers()) {
            drawMarker(canvas, projection, marker);
        }
    }

    /**
     * A flat colour stands in for each map type's base map, so no roads, terrain or imagery are
     * drawn as on the real map; any other type value gets light grey.
     */
    private static int background(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                return 0xFFEAE6DF;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xFF34402F;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xFFDDE5CC;
            default:
                return 0xFFF2F2F2;
        }
    }

    private static float zIndex(Object object) {
        if (object instanceof TileOverlay) {
            return ((TileOverlay) object).getZIndex();
        } else if (object instanceof Polygon) {
            return ((Polygon) object).getZIndex();
        }
        return ((Polyline) object).getZIndex();
    }

    /** Unturned view position of a point: its world pixel shifted so the target is at the centre. */
    private float[] unturned(Projection projection, LatLng point) {
        double[] centre = projection.toWorld(getWidth() / 2.0, getHeight() / 2.0);
        return new float[] {(float) (projection.worldX(point.longitude) - centre[0] + getWidth() / 2.0),
                (float) (projection.worldY(point.latitude) - centre[1] + getHeight() / 2.0)};
    }

    private Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] xy = unturned(projection, points.get(i));
            if (i == 0) {
                path.moveTo(xy[0], xy[1]);
            } else {
                path.lineTo(xy[0], xy[1]);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private void drawTiles(Canvas canvas, Projection projection, TileOverlay overlay) {
        if (!overlay.isVisible()) {
            return;
        }
        int zoom = map.tileZoom();
        int count = 1 << zoom;
        double tileSize = projection.getWorldSize() / count;
        double[] centre = projection.toWorld(getWidth() / 2.0, getHeight() / 2.0);
        for (int[] xy : map.visibleTiles(projection)) {
            Bitmap image = map.getTileImage(overlay, Math.floorMod(xy[0], count), xy[1], zoom);
            if (image == null) {
                continue;
            }
            float left = (float) (xy[0] * tileSize - centre[0] + getWidth() / 2.0);
            float top = (float) (xy[1] * tileSize - centre[1] + getHeight() / 2.0);
            canvas.drawBitmap(image, null,
                    new RectF(left, top, (float) (left + tileSize), (float) (top + tileSize)), paint);
        }
    }

    private void drawPolygon(Canvas canvas, Projection projection, Polygon polygon) {
        if (!polygon.isVisible() || polygon.getPoints().isEmpty()) {
            return;
        }
        Path path = path(projection, polygon.getPoints(), true);
        for (List<LatLng> hole : polygon.getHoles()) {
            if (!hole.isEmpty()) {
                path.addPath(path(projection, hole, true));
            }
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygon.getFillColor());
        canvas.drawPath(path, paint);
        if (polygon.getStrokeWidth() > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
    }

    private void drawPolyline(Canvas canvas, Projection projection, Polyline polyline) {
        if (polyline.getPoints().size() < 2) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polyline.getWidth());
        paint.setColor(polyline.getColor());
        canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
    }

    /** Icon rectangle of a marker on the view, before its rotation. */
    private RectF markerRect(Projection projection, Marker marker) {
        Point at = projection.toScreenLocation(marker.getPosition());
        Bitmap image = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float density = getResources().getDisplayMetrics().density;
        float w = image != null ? image.getWidth() : DEFAULT_MARKER_DP * density;
        float h = image != null ? image.getHeight() : DEFAULT_MARKER_DP * density;
        float left = at.x - marker.getAnchorU() * w;
        float top = at.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        if (marker.getPosition() == null) {
            return;
        }
        Point at = projection.toScreenLocation(marker.getPosition());
        RectF rect = markerRect(projection, marker);
        // A flat marker lies on the ground, so it turns with the map.
        float rotation = marker.getRotation() - (marker.isFlat() ? projection.getCamera().bearing : 0f);
        canvas.save();
        canvas.rotate(rotation, at.x, at.y);
        paint.setAlpha(255);
        BitmapDescriptor icon = marker.getIcon();
        Bitmap image = icon != null ? icon.getBitmap() : null;
        if (image != null) {
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            canvas.drawBitmap(image, null, rect, paint);
        } else {
            // A marker without an image is drawn as a circle, red when no hue is set, with a thin
            // black outline, rather than the real map's tinted pin.
            float hue = icon != null && icon.getHue() >= 0 ? icon.getHue() : 0f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.HSVToColor(Math.round(255 * marker.getAlpha()), new float[] {hue, 1f, 1f}));
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
        }
        canvas.restore();
    }

    /** The top marker whose icon covers a view pixel, or null. */
    Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && markerRect(projection, marker).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }
}
