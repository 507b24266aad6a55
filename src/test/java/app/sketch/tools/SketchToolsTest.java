package app.sketch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
 * Sketches drawn with the app's own tools on the map stand-in (touches on the map container, the
 * done button of the action mode) and saved through the layers' finishers into SpatiaLite tables
 * (EPSG:25830) of the project.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchToolsTest {

    /** Map centre, in Valladolid (UTM zone 30N). */
    private static final LatLng CENTRE = new LatLng(41.65, -4.72);

    private File db;
    private DefaultMapActivity map;

    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        MapScreen.write(new File(app, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas>"
                + layer("pozos", 10, "defaultPoint") + layer("caminos", 20, "defaultLine")
                + layer("parcelas", 30, "defaultPolygon") + "</capas></cartocyl>");
        MapScreen.write(new File(app, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos></estilos><simbologias></simbologias></symbologyConf>");
        db = new File(app, "data/campo.sqlite");
        MapScreen.spatialite(db,
                "CREATE TABLE pozos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('pozos', 'Geometry', 25830, 'POINT', 'XY')",
                "SELECT CreateSpatialIndex('pozos', 'Geometry')",
                "CREATE TABLE caminos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('caminos', 'Geometry', 25830, 'MULTILINESTRING', 'XY')",
                "SELECT CreateSpatialIndex('caminos', 'Geometry')",
                "CREATE TABLE parcelas (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('parcelas', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('parcelas', 'Geometry')");
        map = MapScreen.start();
        assertTrue("map ready", MapScreen.await(() -> map.mapFragment.googleMap != null));
        map.mapFragment.googleMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTRE, 17f, 0f, 0f)));
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void pointIsSavedAtThePressedPlace() throws Exception {
        activate("pozos");
        map.startCreatePoint(at(0, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("pozos") == 1));
        double[] expected = utm(at(0, 0));
        assertEquals(expected[0], number("SELECT X(Geometry) FROM pozos"), 0.006);
        assertEquals(expected[1], number("SELECT Y(Geometry) FROM pozos"), 0.006);
    }

    @Test
    public void lineIsSavedFromTheTappedVertices() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        tap(at(-40, 0));
        tap(at(0, 30));
        tap(at(40, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        assertEquals(3, (int) number("SELECT NumPoints(GeometryN(Geometry, 1)) FROM caminos"));
    }

    @Test
    public void polygonIsSavedFromTheTappedCorners() throws Exception {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 0);
        square(-40, -40, 80);

        done();

        assertTrue("one row", MapScreen.await(() -> count("parcelas") == 1));
        // 80 m by 80 m, give or take the pixels the corners were tapped on.
        assertEquals(6400, number("SELECT Area(Geometry) FROM parcelas"), 400);
    }

    @Test
    public void selfIntersectingPolygonIsRefused() throws Exception {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 0);
        // Bow tie: the second and fourth corners are swapped.
        tap(at(-40, -40));
        tap(at(40, 40));
        tap(at(40, -40));
        tap(at(-40, 40));

        done();

        assertEquals(map.getString(R.string.error_selfintersetcs), ShadowToast.getTextOfLatestToast());
        MapScreen.await(() -> false);
        assertEquals(0, count("parcelas"));
        assertTrue("still editing", map.drawTool.editing);
    }

    @Test
    public void polygonCutByALineBecomesTwoRows() throws Exception {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 0);
        square(-40, -40, 80);
        done();
        assertTrue(MapScreen.await(() -> count("parcelas") == 1));

        select(at(0, 0));
        runSelectionTool(41715102);
        tap(at(-10, -60));
        tap(at(10, 60));
        done();

        assertTrue("two rows", MapScreen.await(() -> count("parcelas") == 2));
    }

    @Test
    public void movedVertexUpdatesTheFeature() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        tap(at(-40, 0));
        tap(at(40, 0));
        done();
        assertTrue(MapScreen.await(() -> count("caminos") == 1));

        select(at(0, 0));
        runSelectionTool(347387113);
        drag(at(40, 0), at(40, 50));
        done();

        double[] expected = utm(map.mapFragment.googleMap.getProjection().fromScreenLocation(screen(at(40, 50))));
        assertTrue("end vertex moved", MapScreen.await(
                () -> Math.abs(number("SELECT Y(EndPoint(GeometryN(Geometry, 1))) FROM caminos") - expected[1]) < 0.006));
        assertEquals(expected[0], number("SELECT X(EndPoint(GeometryN(Geometry, 1))) FROM caminos"), 0.006);
    }

    private static String layer(String id, int type, String symbology) {
        return "<entry><string>" + id + "</string><VectorialLayer><id>" + id + "</id><nombre>" + id
                + "</nombre><tipo>1</tipo><srs>25830</srs><visible>true</visible><enabled>true</enabled>"
                + "<showOnTOC>true</showOnTOC><selectable>true</selectable><editable>true</editable>"
                + "<canCreate>true</canCreate><rango><min>0</min><max>100000000</max></rango><orden>10</orden>"
                + "<vectorialType>" + type
                + "</vectorialType><simbologia>" + symbology + "</simbologia><origenes>"
                + "<SpatiaLiteServiceDescriptor><id>" + id + "</id><dbURL>campo.sqlite</dbURL><dataTable>"
                + id + "</dataTable><indexTable>idx_" + id + "_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry>";
    }

    private void activate(String layerId) {
        for (Object layer : map.mapFragment.getLayers()) {
            if (layerId.equals(((Layer) layer).getId())) {
                map.layerPanel.setActiveLayer((Layer) layer);
            }
        }
        assertEquals(layerId, map.layerPanel.activeLayer.getId());
    }

    /** A place on the map, in metres east and north of the centre. */
    private static LatLng at(double east, double north) {
        return new LatLng(CENTRE.latitude + north / 111320.0,
                CENTRE.longitude + east / (111320.0 * Math.cos(Math.toRadians(CENTRE.latitude))));
    }

    private void square(double east, double north, double side) {
        tap(at(east, north));
        tap(at(east + side, north));
        tap(at(east + side, north + side));
        tap(at(east, north + side));
    }

    private Point screen(LatLng place) {
        return map.mapFragment.googleMap.getProjection().toScreenLocation(place);
    }

    private void touch(int action, Point point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        map.mapFragment.mapContainer.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the map container: down and up at one place, then a pause as between taps. */
    private void tap(LatLng place) {
        Point point = screen(place);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void drag(LatLng from, LatLng to) {
        Point start = screen(from);
        Point end = screen(to);
        touch(MotionEvent.ACTION_DOWN, start);
        touch(MotionEvent.ACTION_MOVE, new Point((start.x + end.x) / 2, (start.y + end.y) / 2));
        touch(MotionEvent.ACTION_MOVE, end);
        touch(MotionEvent.ACTION_UP, end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The done button of the sketch action mode. */
    private void done() {
        new ClickListener(map.drawTool, 12).onClick(null);
    }

    /** A tap on the map selects the feature under it (the active layer's). */
    private void select(LatLng place) throws InterruptedException {
        VectorialLayer layer = (VectorialLayer) map.layerPanel.activeLayer;
        assertTrue("features drawn", MapScreen.await(() -> layer.getFeatures() != null && !layer.getFeatures().isEmpty()));
        map.mapFragment.googleMap.clickAt(screen(place));
        assertTrue("selected", MapScreen.await(() -> ((FeatureSelectionManager) map.featureSelector)
                .countSelected(map.layerPanel.activeLayer.getId()) == 1));
    }

    /** Picks the item of a tool in the menu of the selection action mode. */
    private void runSelectionTool(int toolPosition) {
        ActionMode mode = ((FeatureSelectionManager) map.featureSelector).actionMode;
        assertNotNull("selection action mode", mode);
        assertNotNull("tool offered", mode.getMenu().findItem(toolPosition));
        map.editTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(toolPosition));
    }

    private int count(String table) {
        return (int) number("SELECT COUNT(*) FROM " + table);
    }

    /** First column of the first row. */
    private double number(String sql) {
        Database database = new Database();
        database.open(db.getAbsolutePath(), 1);
        try {
            Stmt stmt = database.prepare(sql);
            try {
                assertTrue(sql, stmt.step());
                return stmt.column_double(0);
            } finally {
                stmt.close();
            }
        } finally {
            database.close();
        }
    }

    /** A place in the layers' EPSG:25830. */
    private double[] utm(LatLng place) {
        String point = "Transform(MakePoint(" + place.longitude + ", " + place.latitude + ", 4326), 25830)";
        return new double[] {number("SELECT X(" + point + ")"), number("SELECT Y(" + point + ")")};
    }
}
