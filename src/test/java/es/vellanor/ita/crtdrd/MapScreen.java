package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.dao.CrtDaoFactory;
import app.finisher.FinisherFactory2;
import app.geo.tree.ClickListener;
import app.geo.tree.LocationMenuCallback;
import app.orientation.OrientationTracker;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.renranex.RenraNexActivity;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.controller.impl.ViewMediatorImpl;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;
import jsqlite.Database;

/**
 * Test support: a project written to the emulated external storage, and the program started from
 * its launcher up to the map screen through the intents it fires itself.
 */
public final class MapScreen {

    /**
     * One external storage folder for the whole test run: the app's FileProvider keeps the roots
     * it read the first time for the rest of the run.
     */
    private static final Path STORAGE = Paths.get(System.getProperty("java.io.tmpdir"),
            "crtdrd-storage-" + ProcessHandle.current().pid());

    /** Map centre of the tests that work on the map, in Valladolid (UTM zone 30N). */
    public static final LatLng CENTRE = new LatLng(41.65, -4.72);

    /** How long a wait for the program may take. */
    private static final Duration DEADLINE = Duration.ofSeconds(30);

    /** The main looper's clock runs on by this much at each step of a wait. */
    private static final Duration TICK = Duration.ofMillis(50);

    private MapScreen() {
    }

    /**
     * An empty app folder on the emulated storage, with the permissions the program asks for granted
     * and all-files access allowed.
     */
    public static File prepareStorage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.addExternalDir("storage");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK);
        File appFolder = new File(STORAGE.toFile(), "cartodroid");
        delete(appFolder);
        return appFolder;
    }

    /**
     * Waits for the program's background work to end (its AsyncTasks, the photo managers' loaders),
     * then closes what it keeps open between screens (database connections, DAOs) and resets the
     * singletons a screen leaves behind, so that the next test starts as a new program does.
     */
    public static void reset() {
        try {
            settle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Object manager : PhotoLayerManager.managersById.values()) {
            ((PhotoManager) manager).executor.shutdownNow();
        }
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(RuntimeEnvironment.getApplication()).destroy();
        SigpacDAO.configs.clear();
        // The photo managers keep the map screen they were started on.
        PhotoLayerManager.instance = null;
        PhotoLayerManager.managersById.clear();
        OrientationTracker.instance = null;
        LocationMenuCallback.instance = null;
        RenraNexActivity.entity = null;
        RenraNexActivity.feedbackView = null;
        FinisherFactory2.instance = null;
        try {
            // The event mediator is one for the whole run: the map screens of earlier tests would
            // otherwise go on rendering (their own, stale state) on every event of the next test.
            Field registry = ViewMediatorImpl.class.getDeclaredField("_registry");
            registry.setAccessible(true);
            ((Map<?, ?>) registry.get(ViewMediatorImpl.getInstance())).clear();
            // The security manager keeps the user logged in: each start asks for the login again.
            Field security = SecurityManager.class.getDeclaredField("instance");
            security.setAccessible(true);
            security.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the program's background work has ended (at most 30 s): its
     * AsyncTasks (map loads, connection checks, saves) and what the photo managers had queued. For
     * checks that something does NOT happen, and before the program's state is reset.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        List<Future<?>> photoLoads = new ArrayList<>();
        for (Object manager : PhotoLayerManager.managersById.values()) {
            if (!((PhotoManager) manager).executor.isShutdown()) {
                photoLoads.add(((PhotoManager) manager).executor.submit(() -> { }));
            }
        }
        long deadline = System.nanoTime() + DEADLINE.toNanos();
        for (int quiet = 0; quiet < 2 && System.nanoTime() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && photoLoads.stream().allMatch(Future::isDone) && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the statements on a new SpatiaLite file (spatial metadata first). */
    public static void spatialite(File file, String... statements) {
        file.getParentFile().mkdirs();
        Database database = new Database();
        database.open(file.getAbsolutePath(), 6);
        database.exec("SELECT InitSpatialMetadata(1)", null);
        for (String statement : statements) {
            database.exec(statement, null);
        }
        database.close();
    }

    /** Launcher, then the loader it starts, then the map screen the loader starts. */
    public static DefaultMapActivity start() throws InterruptedException {
        // A background task of an earlier test may have opened a connection after its reset, to a
        // database file the new test has since replaced.
        reset();
        ProjectImportActivity launcher = Robolectric.buildActivity(ProjectImportActivity.class).setup().get();
        Intent toLoader = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher starts the loader", toLoader);
        assertEquals(DefaultLoaderActivity.class.getName(), toLoader.getComponent().getClassName());
        DefaultLoaderActivity loader = Robolectric.buildActivity(DefaultLoaderActivity.class, toLoader).setup().get();
        // The loader's task runs in the background; the first start of a run loads the classes too.
        Intent[] toMap = new Intent[1];
        assertTrue("the loader starts the map screen", await(
                () -> (toMap[0] = shadowOf((Activity) loader).getNextStartedActivity()) != null, DEADLINE.multipliedBy(2)));
        assertEquals(DefaultMapActivity.class.getName(), toMap[0].getComponent().getClassName());
        DefaultMapActivity map = Robolectric.buildActivity(DefaultMapActivity.class, toMap[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo folder is set up on a thread of its own, as a user's first photo finds it.
        assertTrue("photo folder ready", await(() -> PhotoLayerManager.instance == null || PhotoLayerManager.instance.photosDir != null));
        return map;
    }

    /**
     * The map screen started, its camera on {@link #CENTRE} at the zoom; the screens the start
     * opened on its own (the login) left unanswered.
     */
    public static DefaultMapActivity startAtCentre(float zoom) throws InterruptedException {
        DefaultMapActivity map = start();
        assertTrue("map ready", await(() -> map.mapFragment.googleMap != null));
        map.mapFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTRE, zoom, 0f, 0f)));
        shadowOf(Looper.getMainLooper()).idle();
        // The map's refreshes (the start's, then the camera's) have ended, as the loading view
        // tells a user: one still running empties the layers that a tap looks in.
        assertTrue("map drawn", await(() -> map.mapFragment.renderTask == null));
        skipStartedActivities(map);
        return map;
    }

    /** Drops the activities the activity has started so far. */
    public static void skipStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // not the test's
        }
    }

    /**
     * Lets the main thread (its clock too: some steps are posted with a delay) and the background
     * tasks run until the condition holds, for at most 30 s.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, DEADLINE);
    }

    private static boolean await(BooleanSupplier condition, Duration limit) throws InterruptedException {
        long deadline = System.nanoTime() + limit.toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        } while (System.nanoTime() < deadline);
        return condition.getAsBoolean();
    }

    // ------------------------------------------------------------------------------ on the map

    /** A place in metres east and north of {@link #CENTRE}. */
    public static LatLng at(double east, double north) {
        return new LatLng(CENTRE.latitude + north / 111320.0,
                CENTRE.longitude + east / (111320.0 * Math.cos(Math.toRadians(CENTRE.latitude))));
    }

    /** WKT ring (longitude latitude) of a rectangle; its south-west corner in metres from the centre. */
    public static String ring(double east, double north, double width, double height) {
        LatLng[] corners = {at(east, north), at(east + width, north), at(east + width, north + height),
                at(east, north + height), at(east, north)};
        StringBuilder wkt = new StringBuilder("((");
        for (int i = 0; i < corners.length; i++) {
            wkt.append(i == 0 ? "" : ", ").append(corners[i].longitude).append(' ').append(corners[i].latitude);
        }
        return wkt.append("))").toString();
    }

    /** SpatiaLite value of the multipolygon of the rings, in EPSG:25830. */
    public static String multipolygon(String... rings) {
        return "Transform(MultiPolygonFromText('MULTIPOLYGON(" + String.join(", ", rings) + ")', 4326), 25830)";
    }

    /** SpatiaLite value of a point (metres from the centre) in EPSG:25830. */
    public static String point(double east, double north) {
        LatLng place = at(east, north);
        return "Transform(MakePoint(" + place.longitude + ", " + place.latitude + ", 4326), 25830)";
    }

    /** The layer of the map with the id; null when there is none. */
    public static Layer layer(DefaultMapActivity map, String id) {
        for (Object layer : map.mapFragment.getLayers()) {
            if (id.equals(((Layer) layer).getId())) {
                return (Layer) layer;
            }
        }
        return null;
    }

    /** Makes the layer the active one, as its row in the layer list does. */
    public static VectorialLayer activate(DefaultMapActivity map, String layerId) {
        map.layerPanel.setActiveLayer(layer(map, layerId));
        assertEquals(layerId, map.layerPanel.activeLayer.getId());
        return (VectorialLayer) map.layerPanel.activeLayer;
    }

    public static Point screen(DefaultMapActivity map, LatLng place) {
        return map.mapFragment.googleMap.getProjection().toScreenLocation(place);
    }

    /** A tap on the map container, as the sketch tools take it, then a pause as between taps. */
    public static void tap(DefaultMapActivity map, LatLng place) {
        Point point = screen(map, place);
        touch(map.mapFragment.mapContainer, MotionEvent.ACTION_DOWN, point);
        touch(map.mapFragment.mapContainer, MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static void touch(View view, int action, Point point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Makes the layer active, waits for its features and clicks the map at the place: one feature selected. */
    public static void select(DefaultMapActivity map, String layerId, LatLng place) throws InterruptedException {
        VectorialLayer layer = activate(map, layerId);
        assertTrue("features drawn", await(() -> layer.getFeatures() != null && !layer.getFeatures().isEmpty()));
        map.mapFragment.googleMap.clickAt(screen(map, place));
        assertTrue("selected", await(() -> map.featureSelector.countSelected(layerId) == 1));
        assertNotNull("selection action mode", map.featureSelector.actionMode);
    }

    /** Picks the tool's item in the menu of the selection action mode. */
    public static void runSelectionTool(DefaultMapActivity map, int tool) {
        ActionMode mode = map.featureSelector.actionMode;
        assertNotNull("selection action mode", mode);
        assertNotNull("tool offered", mode.getMenu().findItem(tool));
        map.editTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(tool));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The done button of the sketch action mode. */
    public static void done(DefaultMapActivity map) {
        new ClickListener(map.drawTool, 12).onClick(null);
    }

    /** A fix of the GPS at the place, with the accuracy in metres. */
    public static void fix(Context context, LatLng place, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place.latitude);
        location.setLongitude(place.longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
