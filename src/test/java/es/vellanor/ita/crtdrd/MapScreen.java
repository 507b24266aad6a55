package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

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
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.dao.CrtDaoFactory;
import app.photo.metadata.PhotoLayerManager;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.controller.impl.ViewMediatorImpl;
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
     * Closes what the program keeps open between screens (database connections, DAOs), once the
     * background tasks it started (map loads, connection checks) have ended and delivered their
     * results.
     */
    public static void reset() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.nanoTime() + 10_000_000_000L;
        while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(RuntimeEnvironment.getApplication()).destroy();
        SigpacDAO.configs.clear();
        // The photo managers keep the map screen they were started on.
        PhotoLayerManager.instance = null;
        PhotoLayerManager.managersById.clear();
        // The event mediator is one for the whole run: the map screens of earlier tests would
        // otherwise go on rendering (their own, stale state) on every event of the next test.
        try {
            Field registry = ViewMediatorImpl.class.getDeclaredField("_registry");
            registry.setAccessible(true);
            ((Map<?, ?>) registry.get(ViewMediatorImpl.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
        DefaultLoaderActivity loader = Robolectric.buildActivity(DefaultLoaderActivity.class, toLoader).setup().get();
        Intent toMap = null;
        for (int i = 0; i < 500 && toMap == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            toMap = shadowOf((Activity) loader).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("the loader starts the map screen", toMap);
        DefaultMapActivity map = Robolectric.buildActivity(DefaultMapActivity.class, toMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** Lets the main thread and the background tasks run until the condition holds (at most 30 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 30_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        } while (System.nanoTime() < deadline);
        return false;
    }
}
