// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (play-services-maps is not
// on the class path: its renderer needs Google Play services). Only the members the app calls, doing
// the work on plain state: the camera, markers, polygons, polylines and tile overlays are kept here,
// MapView draws them as plain shapes, the Projection is Web Mercator from the camera and view size,
// and each visible tile overlay's provider is asked for the visible tiles on a worker thread.
// Camera changes take effect at once (no animation) and the camera-idle listener is called
// afterwards on the main thread, as after the map's first layout.
// Stand-in members the real API lacks (for tests and the start command): clickAt / longClickAt
// (a tap or long press at a view pixel), awaitTiles, getMarkers / getPolygons / getPolylines /
// getTileOverlays, getTileImage.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    /** Tiles got from each overlay's provider, by "zoom/x/y"; a null answer is not kept. */
    private final Map<TileOverlay, Map<String, Tile>> tiles = new ConcurrentHashMap<>();
    private final Map<Tile, Bitmap> tileImages = Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private final ExecutorService tileLoader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });
    private final Runnable redraw;
    private final Runnable tilesChanged = this::changed;

    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean idlePending;
    private boolean firstIdleDelivered;
    private boolean sized;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
        this.redraw = view::postInvalidate;
    }

    // ----------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(camera, view.getWidth(), view.getHeight(), density()));
    }

    /** Same as moveCamera here: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float tilt = Math.max(0.0f, Math.min(90.0f, position.tilt));
        camera = new CameraPosition(position.target, zoom, tilt, position.bearing);
        changed();
        postCameraIdle();
    }

    /** Moves without reporting idle: a drag in progress. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        double[] world = projection.toWorld(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        double size = projection.getWorldSize();
        LatLng target = new LatLng(Projection.latitude(world[1] / size), Projection.longitude(world[0] / size));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        changed();
    }

    void postCameraIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        mainHandler.post(() -> {
            idlePending = false;
            OnCameraIdleListener listener = onCameraIdleListener;
            if (listener != null) {
                firstIdleDelivered = true;
                listener.onCameraIdle();
            }
        });
    }

    /** The view got its size: tiles are asked for and, the first time, the map is loaded. */
    void onViewSized() {
        boolean first = !sized;
        sized = view.getWidth() > 0 && view.getHeight() > 0;
        changed();
        if (first && sized) {
            postCameraIdle();
            postMapLoaded();
        }
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ------------------------------------------------------------- map state

    public void setMapType(int type) {
        this.mapType = type;
        view.postInvalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /** Needs the location permission, as the real map does. The dot itself is not drawn. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or"
                    + " ACCESS_COARSE_LOCATION");
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
        if (listener != null && sized && !firstIdleDelivered) {
            postCameraIdle();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /** Called once, when the map has been laid out and drawn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        if (sized) {
            postMapLoaded();
        }
    }

    private void postMapLoaded() {
        mainHandler.post(() -> {
            OnMapLoadedCallback callback = onMapLoadedCallback;
            onMapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        });
    }

    // --------------------------------------------------------------- objects

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons, redraw);
        polygons.add(polygon);
        view.postInvalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tilesChanged);
        tileOverlays.add(overlay);
        changed();
        return overlay;
    }

    /** Removes every marker, shape and tile overlay. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        tileOverlays.clear();
        tiles.clear();
        view.postInvalidate();
    }

    /** Stand-in member: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in member: the polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** Stand-in member: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Stand-in member: the tile overlays on the map, oldest first. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    // ----------------------------------------------------------------- tiles

    /** Something shown changed: the visible tiles are asked for again and the view redrawn. */
    private void changed() {
        tiles.keySet().retainAll(tileOverlays);
        requestVisibleTiles();
        view.postInvalidate();
    }

    /** Zoom level of the tile grid drawn at the camera zoom. */
    int tileZoom() {
        return (int) Math.floor(camera.zoom);
    }

    /** The visible tiles as {x, y} with x not wrapped, at tileZoom. */
    List<int[]> visibleTiles(Projection projection) {
        List<int[]> result = new ArrayList<>();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return result;
        }
        int zoom = tileZoom();
        int count = 1 << zoom;
        double tileSize = projection.getWorldSize() / count;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (double[] corner : new double[][] {projection.toWorld(0, 0), projection.toWorld(width, 0),
                projection.toWorld(0, height), projection.toWorld(width, height)}) {
            minX = Math.min(minX, corner[0]);
            maxX = Math.max(maxX, corner[0]);
            minY = Math.min(minY, corner[1]);
            maxY = Math.max(maxY, corner[1]);
        }
        int fromX = (int) Math.floor(minX / tileSize);
        int toX = Math.min((int) Math.floor(maxX / tileSize), fromX + count - 1);
        int fromY = Math.max(0, (int) Math.floor(minY / tileSize));
        int toY = Math.min(count - 1, (int) Math.floor(maxY / tileSize));
        for (int y = fromY; y <= toY; y++) {
            for (int x = fromX; x <= toX; x++) {
                result.add(new int[] {x, y});
            }
        }
        return result;
    }

    private void requestVisibleTiles() {
        final List<TileOverlay> overlays = new ArrayList<>();
        for (TileOverlay overlay : tileOverlays) {
            if (overlay.isVisible() && overlay.getTileProvider() != null) {
                overlays.add(overlay);
            }
        }
        if (overlays.isEmpty()) {
            return;
        }
        final int zoom = tileZoom();
        final List<int[]> visible = visibleTiles(getProjection());
        tileLoader.execute(() -> {
            boolean loaded = false;
            for (TileOverlay overlay : overlays) {
                Map<String, Tile> overlayTiles = tiles.computeIfAbsent(overlay, o -> new ConcurrentHashMap<>());
                TileProvider provider = overlay.getTileProvider();
                for (int[] xy : visible) {
                    int x = Math.floorMod(xy[0], 1 << zoom);
                    String key = zoom + "/" + x + "/" + xy[1];
                    if (overlayTiles.containsKey(key) || !tileOverlays.contains(overlay)) {
                        continue;
                    }
                    Tile tile = provider.getTile(x, xy[1], zoom);
                    if (tile != null) {
                        overlayTiles.put(key, tile);
                        loaded = true;
                    }
                }
            }
            if (loaded) {
                view.postInvalidate();
            }
        });
    }

    /** Stand-in member: waits until the tiles asked for so far have been got; false on timeout. */
    public boolean awaitTiles(long timeoutMillis) throws InterruptedException {
        try {
            tileLoader.submit(() -> { }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
            return false;
        }
    }

    /**
     * Stand-in member: the image the overlay's provider gave for tile x/y at a zoom (x wrapped),
     * null while not got or when the provider gave NO_TILE.
     */
    public Bitmap getTileImage(TileOverlay overlay, int x, int y, int zoom) {
        Map<String, Tile> overlayTiles = tiles.get(overlay);
        Tile tile = overlayTiles == null ? null : overlayTiles.get(zoom + "/" + x + "/" + y);
        if (tile == null || tile.data == null) {
            return null;
        }
        Bitmap image = tileImages.get(tile);
        if (image == null) {
            image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            if (image != null) {
                tileImages.put(tile, image);
            }
        }
        return image;
    }

    void shutdown() {
        tileLoader.shutdownNow();
    }

    // ---------------------------------------------------------------- clicks

    /**
     * Stand-in member: a tap at a view pixel. The top marker under it gets the marker-click
     * listener (which by default, or when it returns false, centres the camera on the marker);
     * otherwise the map-click listener gets the point.
     */
    public void clickAt(Point point) {
        Marker marker = view.markerAt(point.x, point.y);
        if (marker != null) {
            OnMarkerClickListener listener = onMarkerClickListener;
            if (listener == null || !listener.onMarkerClick(marker)) {
                setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
            }
            return;
        }
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    /** Stand-in member: a long press at a view pixel, given to the map-long-click listener. */
    public void longClickAt(Point point) {
        OnMapLongClickListener listener = onMapLongClickListener;
        if (listener != null) {
            listener.onMapLongClick(getProjection().fromScreenLocation(point));
        }
    }
}
