package app.mapedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.geo.tree.ClickListener;
import app.selection.FeatureSelectionManager;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Gestures on the map screen: taps, long presses and marker taps select the active layer's
 * features; a long press on empty ground or the floating add button starts a new feature of the
 * active layer; a tap on the coordinates panel switches its format.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

    private static final LatLng CENTRE = new LatLng(41.65, -4.72);

    private File db;
    private DefaultMapActivity map;
    private GoogleMap googleMap;
    private FeatureSelectionManager selection;

    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        MapScreen.write(new File(app, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas>"
                + layer("pozos", 10, "defaultPoint", true) + layer("caminos", 20, "defaultLine", true)
                + layer("parcelas", 30, "defaultPolygon", true) + layer("catastro", 30, "defaultPolygon", false)
                + "</capas></cartocyl>");
        MapScreen.write(new File(app, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos></estilos><simbologias></simbologias></symbologyConf>");
        db = new File(app, "data/campo.sqlite");
        MapScreen.spatialite(db,
                "CREATE TABLE pozos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('pozos', 'Geometry', 25830, 'POINT', 'XY')",
                "SELECT CreateSpatialIndex('pozos', 'Geometry')",
                "INSERT INTO pozos (nombre, Geometry) VALUES ('p1', Transform(MakePoint("
                        + at(60, 0).longitude + ", " + at(60, 0).latitude + ", 4326), 25830))",
                "CREATE TABLE caminos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('caminos', 'Geometry', 25830, 'MULTILINESTRING', 'XY')",
                "SELECT CreateSpatialIndex('caminos', 'Geometry')",
                "CREATE TABLE parcelas (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('parcelas', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('parcelas', 'Geometry')",
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('p', " + square(-90, -30, 60) + ")",
                "CREATE TABLE catastro (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('catastro', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('catastro', 'Geometry')");
        map = MapScreen.start();
        assertTrue("map ready", await(() -> map.mapFragment.googleMap != null));
        googleMap = map.mapFragment.googleMap;
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTRE, 17f, 0f, 0f)));
        selection = (FeatureSelectionManager) map.featureSelector;
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void tapLongTapAndMarkerTapSelect() throws Exception {
        VectorialLayer parcelas = activate("parcelas");
        assertTrue("features drawn", await(() -> parcelas.getFeatures() != null && parcelas.getFeatures().size() == 1));
        googleMap.clickAt(screen(at(-60, 0)));
        assertTrue("tap selects", await(() -> selection.countSelected("parcelas") == 1));
        assertNotNull("selection action mode", selection.actionMode);
        googleMap.clickAt(screen(at(-60, 0)));
        assertTrue("a second tap unselects", await(() -> selection.countSelected("parcelas") == 0));
        assertNull("action mode closed", selection.actionMode);

        googleMap.longClickAt(screen(at(-60, 0)));
        assertTrue("long tap selects", await(() -> selection.countSelected("parcelas") == 1));
        assertFalse("no creation on a feature", map.drawTool.editing);
        selection.actionMode.finish();

        VectorialLayer pozos = activate("pozos");
        LatLng well = at(60, 0);
        assertTrue("well drawn as a marker", await(() -> pozos.getFeatures() != null && googleMap.getMarkers().stream()
                .anyMatch(m -> Math.abs(m.getPosition().latitude - well.latitude) < 1e-6
                        && Math.abs(m.getPosition().longitude - well.longitude) < 1e-6)));
        googleMap.clickAt(screen(well));
        assertTrue("marker tap selects", await(() -> selection.countSelected("pozos") == 1));
    }

    @Test
    public void longPressOnEmptyGroundCreatesInTheActiveLayer() throws Exception {
        activate("pozos");
        googleMap.longClickAt(screen(at(0, 40)));
        assertTrue("point sketch", map.drawTool.editing);
        done();
        assertTrue("point saved", await(() -> count("pozos") == 2));
        LatLng pressed = googleMap.getProjection().fromScreenLocation(screen(at(0, 40)));
        assertEquals(0, distance(pressed, "SELECT X(Transform(Geometry, 4326)), Y(Transform(Geometry, 4326))"
                + " FROM pozos WHERE nombre IS NULL"), 0.01);

        activate("caminos");
        googleMap.longClickAt(screen(at(0, 40)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(map.getResources().getStringArray(R.array.lineCreationMenu), shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        tap(at(-40, 40));
        tap(at(40, 40));
        done();
        assertTrue("line saved", await(() -> count("caminos") == 1));

        activate("parcelas");
        googleMap.longClickAt(screen(at(40, -60)));
        assertArrayEquals(map.getResources().getStringArray(R.array.polygonCreationMenu),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A layer that may not create only says that nothing was selected.
        activate("catastro");
        googleMap.longClickAt(screen(at(40, -60)));
        assertEquals(map.getString(R.string.selection_0selected) + " catastro", ShadowToast.getTextOfLatestToast());
        assertFalse(map.drawTool.editing);
    }

    @Test
    public void floatingAddButtonCreatesAtTheMapCentre() throws Exception {
        activate("catastro");
        assertEquals("hidden on a layer that is not editable", View.GONE, map.addButton.getVisibility());

        activate("pozos");
        assertEquals(View.VISIBLE, map.addButton.getVisibility());
        touch(map.addButton, MotionEvent.ACTION_DOWN, new Point(5, 5));
        touch(map.addButton, MotionEvent.ACTION_UP, new Point(5, 5));
        assertTrue("point sketch", map.drawTool.editing);
        done();

        assertTrue("point saved", await(() -> count("pozos") == 2));
        assertEquals(0, distance(CENTRE, "SELECT X(Transform(Geometry, 4326)), Y(Transform(Geometry, 4326))"
                + " FROM pozos WHERE nombre IS NULL"), 0.01);
    }

    @Test
    public void coordinatesPanelTapSwitchesTheFormat() throws Exception {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTRE, 17f, 0f, 0f)));
        shadowOf(Looper.getMainLooper()).idle();
        String lat = map.getString(R.string.lat) + ": ";
        assertEquals(lat + "41° 39' 0.0\" N", map.latitudeText.getText().toString());

        map.coordinatesLayout.performClick();
        assertEquals(lat + "41.65", map.latitudeText.getText().toString());
        assertEquals(map.getString(R.string.lon) + ": -4.72", map.longitudeText.getText().toString());

        map.coordinatesLayout.performClick();
        assertEquals(lat + "41° 39' 0.0\" N", map.latitudeText.getText().toString());
    }

    private static String layer(String id, int type, String symbology, boolean editable) {
        return "<entry><string>" + id + "</string><VectorialLayer><id>" + id + "</id><nombre>" + id
                + "</nombre><tipo>1</tipo><srs>25830</srs><visible>true</visible><enabled>true</enabled>"
                + "<showOnTOC>true</showOnTOC><selectable>true</selectable><editable>" + editable
                + "</editable><canCreate>" + editable + "</canCreate>"
                + "<rango><min>0</min><max>100000000</max></rango><orden>10</orden><vectorialType>" + type
                + "</vectorialType><simbologia>" + symbology + "</simbologia><origenes>"
                + "<SpatiaLiteServiceDescriptor><id>" + id + "</id><dbURL>campo.sqlite</dbURL><dataTable>"
                + id + "</dataTable><indexTable>idx_" + id + "_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry>";
    }

    private VectorialLayer activate(String layerId) {
        for (Object layer : map.mapFragment.getLayers()) {
            if (layerId.equals(((Layer) layer).getId())) {
                map.layerPanel.setActiveLayer((Layer) layer);
            }
        }
        assertEquals(layerId, map.layerPanel.activeLayer.getId());
        return (VectorialLayer) map.layerPanel.activeLayer;
    }

    /** The sketch's done button. */
    private void done() {
        new ClickListener(map.drawTool, 12).onClick(null);
    }

    /** A tap on the map container, as the sketch tools take it. */
    private void tap(LatLng place) {
        Point point = screen(place);
        touch(map.mapFragment.mapContainer, MotionEvent.ACTION_DOWN, point);
        touch(map.mapFragment.mapContainer, MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, int action, Point point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private Point screen(LatLng place) {
        return googleMap.getProjection().toScreenLocation(place);
    }

    /** Lets the main thread and the background tasks run until the condition holds (30 s at most). */
    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** A place on the map, in metres east and north of the centre. */
    private static LatLng at(double east, double north) {
        return new LatLng(CENTRE.latitude + north / 111320.0,
                CENTRE.longitude + east / (111320.0 * Math.cos(Math.toRadians(CENTRE.latitude))));
    }

    /** SpatiaLite expression of a square (metres from the centre) in EPSG:25830. */
    private static String square(double east, double north, double side) {
        LatLng[] corners = {at(east, north), at(east + side, north), at(east + side, north + side),
                at(east, north + side), at(east, north)};
        StringBuilder wkt = new StringBuilder("Transform(MultiPolygonFromText('MULTIPOLYGON(((");
        for (int i = 0; i < corners.length; i++) {
            wkt.append(i == 0 ? "" : ", ").append(corners[i].longitude).append(' ').append(corners[i].latitude);
        }
        return wkt.append(")))', 4326), 25830)").toString();
    }

    /** Metres between the place and the longitude/latitude the query gives. */
    private double distance(LatLng place, String sql) {
        Database database = new Database();
        database.open(db.getAbsolutePath(), 1);
        try {
            Stmt stmt = database.prepare(sql);
            try {
                assertTrue(sql, stmt.step());
                double east = (stmt.column_double(0) - place.longitude) * 111320.0 * Math.cos(Math.toRadians(place.latitude));
                double north = (stmt.column_double(1) - place.latitude) * 111320.0;
                return Math.hypot(east, north);
            } finally {
                stmt.close();
            }
        } finally {
            database.close();
        }
    }

    private int count(String table) {
        Database database = new Database();
        database.open(db.getAbsolutePath(), 1);
        try {
            Stmt stmt = database.prepare("SELECT COUNT(*) FROM " + table);
            try {
                assertTrue(stmt.step());
                return stmt.column_int(0);
            } finally {
                stmt.close();
            }
        } finally {
            database.close();
        }
    }
}
