/*
 * Sets up four layers in one SpatiaLite file: three are editable and able to create, and catastro
 * is neither. The tests then drive the map through clickAt and longClickAt at screen points
 * projected from metre offsets around the centre. The active layer decides what a gesture acts on,
 * so each test activates a layer before its gestures. It then checks the selection manager, the
 * draw tool's editing flag, dialogs, toasts or saved rows. New wells are found by their missing
 * name and measured in metres from the intended place.
 */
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
import java.util.function.BooleanSupplier;

import app.selection.FeatureSelectionManager;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * Gestures on the map screen: taps, long presses and marker taps select the active layer's
 * features; a long press on empty ground or the floating add button starts a new feature of the
 * active layer; a tap on the coordinates panel switches its format.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

    private File db;
    private DefaultMapActivity map;
    private GoogleMap googleMap;
    private FeatureSelectionManager selection;

    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        // Point, line and polygon layers use types 10, 20 and 30 with the matching default
        // symbology; catastro is a polygon layer that may neither edit nor create.
        ProjectFiles.writeProject(app, ProjectFiles.NO_SYMBOLOGIES, layer("pozos", 10, "defaultPoint", true),
                layer("caminos", 20, "defaultLine", true), layer("parcelas", 30, "defaultPolygon", true),
                layer("catastro", 30, "defaultPolygon", false));
        db = new File(app, "data/campo.sqlite");
        // The seeds are one named well 60 m east of the centre and one parcel spanning 90 to 30 m
        // west and 30 m either side of the centre line; caminos and catastro start empty.
        MapScreen.spatialite(db, ProjectFiles.table("pozos", "POINT", "nombre TEXT"),
                "INSERT INTO pozos (nombre, Geometry) VALUES ('p1', " + MapScreen.point(60, 0) + ")",
                ProjectFiles.table("caminos", "MULTILINESTRING", "nombre TEXT"),
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT"),
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('p', " + MapScreen.multipolygon(MapScreen.ring(-90, -30, 60, 60)) + ")",
                ProjectFiles.table("catastro", "MULTIPOLYGON", "nombre TEXT"));
        map = MapScreen.startAtCentre(17f);
        googleMap = map.mapFragment.googleMap;
        selection = map.featureSelector;
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void tapLongTapAndMarkerTapSelect() throws Exception {
        VectorialLayer parcelas = activate("parcelas");
        // Waits until parcelas holds its one loaded feature before tapping.
        assertTrue("features drawn", await(() -> parcelas.getFeatures() != null && parcelas.getFeatures().size() == 1));
        // (-60, 0) is the middle of the parcel.
        googleMap.clickAt(screen(at(-60, 0)));
        assertTrue("tap selects", await(() -> selection.countSelected("parcelas") == 1));
        assertNotNull("selection action mode", selection.actionMode);
        // A second tap on a selected feature toggles it off, and with nothing selected the action
        // mode closes.
        googleMap.clickAt(screen(at(-60, 0)));
        assertTrue("a second tap unselects", await(() -> selection.countSelected("parcelas") == 0));
        assertNull("action mode closed", selection.actionMode);

        // A long press on a feature selects it instead of starting a sketch.
        googleMap.longClickAt(screen(at(-60, 0)));
        assertTrue("long tap selects", await(() -> selection.countSelected("parcelas") == 1));
        assertFalse("no creation on a feature", map.drawTool.editing);
        // Ends the selection before the active layer changes.
        selection.actionMode.finish();

        VectorialLayer pozos = activate("pozos");
        LatLng well = at(60, 0);
        // Waits for a marker within 1e-6 degrees of (60, 0) so the tap below has a marker to hit.
        assertTrue("well drawn as a marker", await(() -> pozos.getFeatures() != null && googleMap.getMarkers().stream()
                .anyMatch(m -> Math.abs(m.getPosition().latitude - well.latitude) < 1e-6
                        && Math.abs(m.getPosition().longitude - well.longitude) < 1e-6)));
        googleMap.clickAt(screen(well));
        assertTrue("marker tap selects", await(() -> selection.countSelected("pozos") == 1));
    }

    @Test
    public void longPressOnEmptyGroundCreatesInTheActiveLayer() throws Exception {
        activate("pozos");
        // (0, 40) is clear of the parcel, whose top edge is 30 m north, and of the well, so the
        // press starts a point sketch.
        googleMap.longClickAt(screen(at(0, 40)));
        assertTrue("point sketch", map.drawTool.editing);
        done();
        // The seeded well plus the new one make two rows.
        assertTrue("point saved", await(() -> count("pozos") == 2));
        // Screen points hold whole pixels, so the expected place is the pressed pixel projected
        // back; comparing with at(0, 40) itself could miss the 0.01 m tolerance.
        LatLng pressed = googleMap.getProjection().fromScreenLocation(screen(at(0, 40)));
        assertEquals(0, distanceToNewWell(pressed), 0.01);

        activate("caminos");
        googleMap.longClickAt(screen(at(0, 40)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Lines first show lineCreationMenu; item 0 is picked, two taps 80 m apart add the
        // vertices, and done saves the line.
        assertArrayEquals(map.getResources().getStringArray(R.array.lineCreationMenu), shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        tap(at(-40, 40));
        tap(at(40, 40));
        done();
        assertTrue("line saved", await(() -> count("caminos") == 1));

        activate("parcelas");
        // (40, -60) is empty ground too; polygons get their own menu, dismissed here without
        // creating anything.
        googleMap.longClickAt(screen(at(40, -60)));
        assertArrayEquals(map.getResources().getStringArray(R.array.polygonCreationMenu),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A layer that may not create only says that nothing was selected.
        activate("catastro");
        googleMap.longClickAt(screen(at(40, -60)));
        // The toast is the no-selection text followed by the layer id, and no sketch starts.
        assertEquals(map.getString(R.string.selection_0selected) + " catastro", ShadowToast.getTextOfLatestToast());
        assertFalse(map.drawTool.editing);
    }

    @Test
    public void floatingAddButtonCreatesAtTheMapCentre() throws Exception {
        activate("catastro");
        assertEquals("hidden on a layer that is not editable", View.GONE, map.addButton.getVisibility());

        activate("pozos");
        assertEquals(View.VISIBLE, map.addButton.getVisibility());
        // A down and an up inside the button make one press.
        MapScreen.touch(map.addButton, MotionEvent.ACTION_DOWN, new Point(5, 5));
        MapScreen.touch(map.addButton, MotionEvent.ACTION_UP, new Point(5, 5));
        assertTrue("point sketch", map.drawTool.editing);
        done();

        assertTrue("point saved", await(() -> count("pozos") == 2));
        // With no press position, the new point goes to the map centre.
        assertEquals(0, distanceToNewWell(MapScreen.CENTRE), 0.01);
    }

    @Test
    public void coordinatesPanelTapSwitchesTheFormat() throws Exception {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(MapScreen.CENTRE, 17f, 0f, 0f)));
        shadowOf(Looper.getMainLooper()).idle();
        String lat = map.getString(R.string.lat) + ": ";
        // Degrees, minutes and seconds by default: 41.65° is 41° plus 0.65 × 60 = 39 minutes and 0
        // seconds, north.
        assertEquals(lat + "41° 39' 0.0\" N", map.latitudeText.getText().toString());

        map.coordinatesLayout.performClick();
        // One tap switches both texts to decimal degrees, and a second switches back.
        assertEquals(lat + "41.65", map.latitudeText.getText().toString());
        assertEquals(map.getString(R.string.lon) + ": -4.72", map.longitudeText.getText().toString());

        map.coordinatesLayout.performClick();
        assertEquals(lat + "41° 39' 0.0\" N", map.latitudeText.getText().toString());
    }

    private static String layer(String id, int type, String symbology, boolean editable) {
        // The editable flag sets both editable and canCreate, and every layer is selectable.
        return ProjectFiles.vectorLayer(id, type, symbology, "campo.sqlite",
                "<selectable>true</selectable><editable>" + editable + "</editable><canCreate>" + editable + "</canCreate>");
    }

    private VectorialLayer activate(String layerId) {
        return MapScreen.activate(map, layerId);
    }

    private void done() {
        MapScreen.done(map);
    }

    private void tap(LatLng place) {
        MapScreen.tap(map, place);
    }

    private Point screen(LatLng place) {
        return MapScreen.screen(map, place);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return MapScreen.await(condition);
    }

    private static LatLng at(double east, double north) {
        return MapScreen.at(east, north);
    }

    /** Metres between the place and the well saved by the test (the one without a name). */
    private double distanceToNewWell(LatLng place) {
        // The seeded well is named p1, so the row without a name is the well this test created.
        String well = "FROM pozos WHERE nombre IS NULL";
        // X and Y in SRID 4326 are longitude and latitude. The estimate uses 111320 m per degree,
        // scaling longitude by the cosine of the latitude, so for example 1e-5 degrees north is
        // about 1.1 m.
        double east = (ProjectFiles.number(db, "SELECT X(Transform(Geometry, 4326)) " + well) - place.longitude)
                * 111320.0 * Math.cos(Math.toRadians(place.latitude));
        double north = (ProjectFiles.number(db, "SELECT Y(Transform(Geometry, 4326)) " + well) - place.latitude) * 111320.0;
        return Math.hypot(east, north);
    }

    private int count(String table) {
        return ProjectFiles.count(db, table);
    }
}
