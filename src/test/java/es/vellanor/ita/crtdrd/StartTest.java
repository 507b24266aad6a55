/*
 * Robolectric tests of the first start: with a project written into the app folder, or none,
 * MapScreen.start takes the app through launcher, loader and map, and the tests check what the map
 * shows and which files were seeded. writeProject builds a one-layer project whose line is red in
 * its symbology, startToMap checks that the map screen stayed open, and prepareStorage and reset
 * bracket each test.
 */
package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import app.dialog.WelcomeDialog;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.core.model.Layer;

/**
 * The start of the program: the launcher, the loader and the map screen, followed through the
 * intents the app fires itself, on an emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private File appFolder;

    @Before
    public void prepareStorage() {
        appFolder = MapScreen.prepareStorage();
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void startShowsTheProjectLayerOnTheMap() throws Exception {
        // Unnamed project, so the plain file names are used.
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
        final GoogleMap googleMap = map.mapFragment.googleMap;
        // Camera placed over the road, so the layer has its line in view to draw.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(41.633148, -4.734837), 14f, 0f, 0f)));
        // The check is repeated through MapScreen.await, as drawing may finish after the camera
        // move returns.
        assertTrue("the road is drawn with its symbology", MapScreen.await(() -> {
            for (Polyline line : googleMap.getPolylines()) {
                // Opaque red: the symbology's rgb 255,0,0,255 lists alpha last.
                if (line.getColor() == Color.argb(255, 255, 0, 0)) {
                    return true;
                }
            }
            return false;
        }));
        // Seeded from the assets on the way.
        assertTrue(new File(appFolder, "config/crtdrdStockSymbologies.xml").exists());
        assertTrue(new File(appFolder, "data/utils.sqlite").exists());
    }

    @Test
    public void selectedProjectIsReadFromItsOwnFiles() throws Exception {
        // commit() writes at once, so the selected project is in place before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("selectedProject", Context.MODE_PRIVATE)
                .edit().putString("name", "norte").commit();
        writeProject("crtdrdLayers.norte.xml", "crtdrdSymbologies.norte.xml");

        DefaultMapActivity map = startToMap();

        // The project name goes into the static file names between the base name and .xml.
        assertEquals("crtdrdLayers.norte.xml", AppConstants.LAYER_CONFIG_FILENAME);
        assertEquals("crtdrdSymbologies.norte.xml", AppConstants.LAYER_STYLE_FILENAME);
        assertEquals(1, map.mapFragment.getLayerConfiguration().getLayers().size());
        // The project's own WMS repository is seeded under its name.
        assertTrue(new File(appFolder, "config/wmsRepository.norte.json").exists());
    }

    @Test
    public void emptyStorageSeedsAnEmptyProject() throws Exception {
        DefaultMapActivity map = startToMap();

        // Nothing was written beforehand, so the layer, symbology and WMS files here were written
        // by the app itself.
        assertEquals(0, map.mapFragment.getLayerConfiguration().getLayers().size());
        assertTrue(new File(appFolder, "config/crtdrdLayers.xml").exists());
        assertTrue(new File(appFolder, "config/crtdrdSymbologies.xml").exists());
        assertTrue(new File(appFolder, "config/wmsRepository.json").exists());
        assertTrue("welcome dialog on a project without layers",
                ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }

    /** Launcher, then the loader it starts, then the map screen the loader starts. */
    private static DefaultMapActivity startToMap() throws InterruptedException {
        DefaultMapActivity map = MapScreen.start();
        // A screen that closed itself at once would be finishing here.
        assertFalse("the map screen started", map.isFinishing());
        return map;
    }

    /** A project of one line layer: its layer file, its symbology file and its SpatiaLite file. */
    private void writeProject(String layersFile, String symbologiesFile) throws IOException {
        // Layer roads uses the roadSymb symbology, whose line style is red and 2 wide.
        MapScreen.write(new File(appFolder, "config/" + layersFile), "<cartocyl><id>demo</id><capas>"
                + ProjectFiles.vectorLayer("roads", 20, "roadSymb", "roads.sqlite", "") + "</capas></cartocyl>");
        MapScreen.write(new File(appFolder, "config/" + symbologiesFile),
                "<symbologyConf><estilos><entry><string>roadSymb</string><estiloLinea><id>roadSymb</id>"
                + "<colorLinea><rgb>255,0,0,255</rgb></colorLinea><trazo><anchura>2</anchura></trazo>"
                + "</estiloLinea></entry></estilos><simbologias><entry><string>roadSymb</string><linea>"
                + "<id>roadSymb</id><idEstiloLinea>roadSymb</idEstiloLinea></linea></entry></simbologias>"
                + "</symbologyConf>");

        // One line with SRID 25830, the one given to GeomFromText.
        MapScreen.spatialite(new File(appFolder, "data/roads.sqlite"),
                ProjectFiles.table("roads", "LINESTRING", "name TEXT"),
                "INSERT INTO roads (name, Geometry) VALUES ('N-601',"
                + " GeomFromText('LINESTRING(355000 4610000, 356000 4611000)', 25830))");
    }

}
