package app.map.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;

import com.google.android.gms.maps.CameraUpdateFactory;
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

import app.selection.FeatureSelectionManager;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * The explode job on the map screen: multipolygons selected on the map are split by the
 * selection tool's Explode item (ExplodeAction, ExplodeFinisher's confirmation,
 * GeometryCollectionSplitTask) into one row per part, with the attributes of the original.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplodeActionTest {

    private static final LatLng CENTRE = new LatLng(41.65, -4.72);

    private File db;
    private DefaultMapActivity map;

    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        MapScreen.write(new File(app, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas><entry>"
                + "<string>parcelas</string><VectorialLayer><id>parcelas</id><nombre>parcelas</nombre>"
                + "<tipo>1</tipo><srs>25830</srs><visible>true</visible><enabled>true</enabled>"
                + "<showOnTOC>true</showOnTOC><selectable>true</selectable><editable>true</editable>"
                + "<canCreate>true</canCreate><canExplode>true</canExplode><rango><min>0</min><max>100000000</max></rango><orden>10</orden>"
                + "<vectorialType>30</vectorialType><simbologia>defaultPolygon</simbologia><origenes>"
                + "<SpatiaLiteServiceDescriptor><id>parcelas</id><dbURL>campo.sqlite</dbURL>"
                + "<dataTable>parcelas</dataTable><indexTable>idx_parcelas_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>");
        MapScreen.write(new File(app, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos></estilos><simbologias></simbologias></symbologyConf>");
        db = new File(app, "data/campo.sqlite");
        // Two parcels of two 20 m squares each, west and east of the centre.
        MapScreen.spatialite(db,
                "CREATE TABLE parcelas (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('parcelas', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('parcelas', 'Geometry')",
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('oeste', Transform(MultiPolygonFromText('MULTIPOLYGON("
                        + square(-60, -10) + ", " + square(-30, -10) + ")', 4326), 25830))",
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('este', Transform(MultiPolygonFromText('MULTIPOLYGON("
                        + square(10, -10) + ", " + square(40, -10) + ")', 4326), 25830))");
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
    public void selectedMultipolygonsBecomeOneRowPerPart() throws Exception {
        for (Object layer : map.mapFragment.getLayers()) {
            if ("parcelas".equals(((Layer) layer).getId())) {
                map.layerPanel.setActiveLayer((Layer) layer);
            }
        }
        VectorialLayer layer = (VectorialLayer) map.layerPanel.activeLayer;
        assertTrue("features drawn", MapScreen.await(() -> layer.getFeatures() != null && layer.getFeatures().size() == 2));
        FeatureSelectionManager selection = (FeatureSelectionManager) map.featureSelector;
        map.mapFragment.googleMap.clickAt(map.mapFragment.googleMap.getProjection().toScreenLocation(at(-50, 0)));
        map.mapFragment.googleMap.clickAt(map.mapFragment.googleMap.getProjection().toScreenLocation(at(50, 0)));
        assertTrue("both selected", MapScreen.await(() -> selection.countSelected("parcelas") == 2));

        ActionMode mode = selection.actionMode;
        assertNotNull("selection action mode", mode);
        assertNotNull("explode offered", mode.getMenu().findItem(30710437));
        map.editTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(30710437));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("explode asks first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("explode done", MapScreen.await(
                () -> map.getString(R.string.successfully_explode).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, (int) number("SELECT COUNT(*) FROM parcelas WHERE NumGeometries(Geometry) = 1"));
        assertEquals(4, (int) number("SELECT COUNT(*) FROM parcelas"));
        assertEquals(2, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'oeste'"));
        assertEquals(2, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'este'"));
        assertEquals(1600, number("SELECT SUM(Area(Geometry)) FROM parcelas"), 20);
    }

    /** A place on the map, in metres east and north of the centre. */
    private static LatLng at(double east, double north) {
        return new LatLng(CENTRE.latitude + north / 111320.0,
                CENTRE.longitude + east / (111320.0 * Math.cos(Math.toRadians(CENTRE.latitude))));
    }

    /** WKT polygon (longitude latitude) of a 20 m square with its south-west corner at the place. */
    private static String square(double east, double north) {
        LatLng[] corners = {at(east, north), at(east + 20, north), at(east + 20, north + 20),
                at(east, north + 20), at(east, north)};
        StringBuilder wkt = new StringBuilder("((");
        for (int i = 0; i < corners.length; i++) {
            wkt.append(i == 0 ? "" : ", ").append(corners[i].longitude).append(' ').append(corners[i].latitude);
        }
        return wkt.append("))").toString();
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
}
