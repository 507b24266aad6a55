package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.dialog.WelcomeDialog;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.core.model.Layer;
import jsqlite.Database;

/**
 * The start of the program: the launcher, the loader and the map screen, followed through the
 * intents the app fires itself, on an emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private File appFolder;

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        ShadowEnvironment.setIsExternalStorageManager(true);
        appFolder = new File(Environment.getExternalStorageDirectory(), "cartodroid");
    }

    @Test
    public void startShowsTheProjectLayerOnTheMap() throws Exception {
        writeProject("crtdrdLayers.xml", "crtdrdSymbologies.xml");

        DefaultMapActivity map = startToMap();

        List<Layer> layers = map.mapFragment.getLayers();
        Layer roads = null;
        for (Layer layer : layers) {
            if ("roads".equals(layer.getId())) {
                roads = layer;
            }
        }
        assertNotNull("layer of the project on the map", roads);
        assertTrue(roads.isVisible());
        // Seeded from the assets on the way.
        assertTrue(new File(appFolder, "config/crtdrdStockSymbologies.xml").exists());
        assertTrue(new File(appFolder, "data/utils.sqlite").exists());
    }

    @Test
    public void selectedProjectIsReadFromItsOwnFiles() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("selectedProject", Context.MODE_PRIVATE)
                .edit().putString("name", "norte").commit();
        writeProject("crtdrdLayers.norte.xml", "crtdrdSymbologies.norte.xml");

        DefaultMapActivity map = startToMap();

        assertEquals("crtdrdLayers.norte.xml", AppConstants.LAYER_CONFIG_FILENAME);
        assertEquals("crtdrdSymbologies.norte.xml", AppConstants.LAYER_STYLE_FILENAME);
        assertEquals(1, map.mapFragment.getLayerConfiguration().getLayers().size());
        // The project's own WMS repository is seeded under its name.
        assertTrue(new File(appFolder, "config/wmsRepository.norte.json").exists());
    }

    @Test
    public void emptyStorageSeedsAnEmptyProject() throws Exception {
        DefaultMapActivity map = startToMap();

        assertEquals(0, map.mapFragment.getLayerConfiguration().getLayers().size());
        assertTrue(new File(appFolder, "config/crtdrdLayers.xml").exists());
        assertTrue(new File(appFolder, "config/crtdrdSymbologies.xml").exists());
        assertTrue(new File(appFolder, "config/wmsRepository.json").exists());
        assertTrue("welcome dialog on a project without layers",
                ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }

    /** Launcher, then the loader it starts, then the map screen the loader starts. */
    private DefaultMapActivity startToMap() throws InterruptedException {
        ProjectImportActivity launcher = Robolectric.buildActivity(ProjectImportActivity.class).setup().get();
        Intent toLoader = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher starts the loader", toLoader);
        assertEquals(DefaultLoaderActivity.class.getName(), toLoader.getComponent().getClassName());

        DefaultLoaderActivity loader = Robolectric.buildActivity(DefaultLoaderActivity.class, toLoader).setup().get();
        Intent toMap = waitForNextStarted(loader);
        assertNotNull("the loader starts the map screen", toMap);
        assertEquals(DefaultMapActivity.class.getName(), toMap.getComponent().getClassName());

        DefaultMapActivity map = Robolectric.buildActivity(DefaultMapActivity.class, toMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the map screen started", !map.isFinishing());
        return map;
    }

    /** The loader's task runs in the background and starts the next screen when it ends. */
    private static Intent waitForNextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** A project of one line layer: its layer file, its symbology file and its SpatiaLite file. */
    private void writeProject(String layersFile, String symbologiesFile) throws IOException {
        write(new File(appFolder, "config/" + layersFile),
                "<cartocyl><id>demo</id><capas><entry><string>roads</string><VectorialLayer>"
                + "<id>roads</id><nombre>Roads</nombre><tipo>1</tipo><srs>25830</srs>"
                + "<visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC>"
                + "<orden>10</orden><vectorialType>20</vectorialType><simbologia>roadSymb</simbologia>"
                + "<origenes><SpatiaLiteServiceDescriptor><id>roads</id><dbURL>roads.sqlite</dbURL>"
                + "<dataTable>roads</dataTable><indexTable>idx_roads_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>");
        write(new File(appFolder, "config/" + symbologiesFile),
                "<symbologyConf><estilos><entry><string>roadSymb</string><estiloLinea><id>roadSymb</id>"
                + "<colorLinea><rgb>255,0,0,255</rgb></colorLinea><trazo><anchura>2</anchura></trazo>"
                + "</estiloLinea></entry></estilos><simbologias><entry><string>roadSymb</string><linea>"
                + "<id>roadSymb</id><idEstiloLinea>roadSymb</idEstiloLinea></linea></entry></simbologias>"
                + "</symbologyConf>");

        File db = new File(appFolder, "data/roads.sqlite");
        db.getParentFile().mkdirs();
        Database database = new Database();
        database.open(db.getAbsolutePath(), 0);
        database.exec("SELECT InitSpatialMetadata(1);"
                + "CREATE TABLE roads (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);"
                + "SELECT AddGeometryColumn('roads', 'Geometry', 25830, 'LINESTRING', 'XY');"
                + "SELECT CreateSpatialIndex('roads', 'Geometry');"
                + "INSERT INTO roads (name, Geometry) VALUES ('N-601',"
                + " GeomFromText('LINESTRING(355000 4610000, 356000 4611000)', 25830));", null);
        database.close();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
