/*
 * Tests the map screen's options menu on a project with one polygon layer of two parcels, where
 * only the west one is marked inspected in b_insp. Setup writes the files, but each test calls
 * start() itself, so the SIGPAC test can add its data before the activity starts. Tests click menu
 * items through the activity's shadow, then check the camera, the layer's definition query,
 * toasts, preferences, stored bookmarks and the dialogs shown. Helpers move the camera, feed GPS
 * fixes and tap the map through MapScreen, and they idle the main looper so the screen's listeners
 * run before each check.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.bookmark.BookmarkStore;
import app.bookmark2.BookmarkEditDialog;
import app.bookmark2.BookmarkListDialog;
import app.camera.CameraParams;
import app.dialog.SigpacSearchDialog;
import app.model.FeatureRecord;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * The map screen's menu (MapActivity.onOptionsItemSelected): pending/all, extent history, GPS
 * follow-up, bookmarks, SIGPAC search, navigation and measuring, on a project of one polygon layer
 * with an inspection field.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMenuTest {

    /**
     * start() opens the camera here at zoom 17, and at() offsets in metres are measured from this
     * point.
     */
    private static final LatLng CENTRE = MapScreen.CENTRE;

    private File app;
    private DefaultMapActivity map;
    /**
     * Taken from the map fragment in start(), so it is only usable after that call.
     */
    private GoogleMap googleMap;

    @Before
    public void writeProject() throws Exception {
        app = MapScreen.prepareStorage();
        // The layer uses the defaultPolygon symbology and names no symbologies of its own.
        ProjectFiles.writeProject(app, ProjectFiles.NO_SYMBOLOGIES, ProjectFiles.vectorLayer("parcelas", 30,
                "defaultPolygon", "campo.sqlite", "<selectable>true</selectable><editable>true</editable>"));
        // West parcel inspected, east parcel pending.
        MapScreen.spatialite(new File(app, "data/campo.sqlite"),
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT, b_insp INTEGER"),
                "INSERT INTO parcelas (nombre, b_insp, Geometry) VALUES ('oeste', 1, "
                        + MapScreen.multipolygon(MapScreen.ring(-60, -10, 20, 20)) + ")",
                "INSERT INTO parcelas (nombre, b_insp, Geometry) VALUES ('este', NULL, "
                        + MapScreen.multipolygon(MapScreen.ring(40, -10, 20, 20)) + ")");
    }

    private void start() throws Exception {
        map = MapScreen.startAtCentre(17f);
        googleMap = map.mapFragment.googleMap;
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void showPendingHidesInspectedFeaturesAndShowAllBringsThemBack() throws Exception {
        start();
        VectorialLayer layer = parcelas();
        // Both features must be loaded before the filter, so the drop to one later shows the
        // filter at work.
        assertTrue("both drawn", MapScreen.await(() -> layer.getFeatures() != null && layer.getFeatures().size() == 2));
        assertEquals(map.getString(R.string.action_showpending), optionsMenu().findItem(R.id.action_showpending).getTitle().toString());

        shadowOf(map).clickMenuItem(R.id.action_showpending);

        assertEquals(map.getString(R.string.showpending_enable), ShadowToast.getTextOfLatestToast());
        assertEquals(map.getString(R.string.action_showall), optionsMenu().findItem(R.id.action_showpending).getTitle().toString());
        // Only the east parcel's NULL b_insp passes the filter; the west parcel's 1 does not.
        assertEquals("b_insp is null or b_insp = 0", layer.getDefinitionQuery());
        assertTrue("only the pending one", MapScreen.await(() -> layer.getFeatures().size() == 1));
        assertFalse(map.preferences.getBoolean("showpending_preference", true));

        // The same item now reads "show all", and a second click clears the filter.
        shadowOf(map).clickMenuItem(R.id.action_showpending);

        assertEquals(map.getString(R.string.showpending_disable), ShadowToast.getTextOfLatestToast());
        assertTrue("both again", MapScreen.await(() -> layer.getFeatures().size() == 2));
    }

    @Test
    public void showAllKeepsTheLayersOwnQuery() throws Exception {
        start();
        VectorialLayer layer = parcelas();
        // A query set on the layer itself before the pending filter is turned on.
        layer.setDefinitionQuery("nombre = 'este'");

        shadowOf(map).clickMenuItem(R.id.action_showpending);
        // The pending filter and the layer's own query are each wrapped in parentheses and joined
        // with "and".
        assertEquals("(b_insp is null or b_insp = 0) and (nombre = 'este')", layer.getDefinitionQuery());
        shadowOf(map).clickMenuItem(R.id.action_showpending);

        // Turning the filter off gives back the layer's own query text unchanged.
        assertEquals("nombre = 'este'", layer.getDefinitionQuery());
    }

    @Test
    public void previousAndNextExtentWalkTheCameraHistory() throws Exception {
        start();
        LatLng north = new LatLng(41.7, -4.72);
        LatLng east = new LatLng(41.65, -4.6);
        // Each move is recorded, so the history runs CENTRE at 17, north at 15, east at 14. Going
        // back twice reaches CENTRE, and going forward twice returns to east.
        moveTo(north, 15f);
        moveTo(east, 14f);

        shadowOf(map).clickMenuItem(R.id.action_previousextent);
        assertCamera(north, 15f);
        shadowOf(map).clickMenuItem(R.id.action_previousextent);
        assertCamera(CENTRE, 17f);
        shadowOf(map).clickMenuItem(R.id.action_nextextent);
        assertCamera(north, 15f);
        shadowOf(map).clickMenuItem(R.id.action_nextextent);
        assertCamera(east, 14f);
    }

    @Test
    public void followUpKeepsTheMapOnTheGpsFixes() throws Exception {
        start();
        LatLng first = new LatLng(41.66, -4.73);
        fix(first);
        // The test expects the camera on the first fix while keeping the start zoom of 17.
        assertCamera(first, 17f);
        // Moves off the fix at a new zoom, so turning follow-up on must bring the camera back.
        moveTo(CENTRE, 16f);

        shadowOf(map).clickMenuItem(R.id.action_followup);

        assertEquals(map.getString(R.string.followup_enabled), ShadowToast.getTextOfLatestToast());
        // Turning follow-up on recentres on the last fix and keeps the current zoom of 16.
        assertCamera(first, 16f);
        LatLng next = new LatLng(41.67, -4.74);
        fix(next);
        assertCamera(next, 16f);

        shadowOf(map).clickMenuItem(R.id.action_followup);
        assertEquals(map.getString(R.string.followup_disabled), ShadowToast.getTextOfLatestToast());
        fix(new LatLng(41.68, -4.75));
        // With follow-up off, a new fix leaves the camera where the previous one put it.
        assertCamera(next, 16f);
    }

    @Test
    public void addBookmarkSavesTheCameraUnderTheGivenName() throws Exception {
        start();

        shadowOf(map).clickMenuItem(R.id.action_addbookmark);
        BookmarkEditDialog dialog = (BookmarkEditDialog) ShadowDialog.getLatestDialog();
        // The dialog's name field and accept button are used directly, without finding them by
        // view id.
        dialog.nameInput.setText("Vega");
        dialog.acceptButton.performClick();

        assertEquals(map.getString(R.string.succesfully_addbookmark), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        FeatureRecord saved = new BookmarkStore(map).findByName("Vega");
        assertNotNull(saved);
        // The bookmark stores the camera as it was when saved: CENTRE at zoom 17.
        assertEquals(CENTRE.latitude, saved.owner.target.latitude, 1e-6);
        assertEquals(CENTRE.longitude, saved.owner.target.longitude, 1e-6);
        assertEquals(17f, saved.owner.zoom, 1e-4f);
    }

    @Test
    public void bookmarkListGoesToRenamesAndDeletes() throws Exception {
        start();
        BookmarkStore store = new BookmarkStore(map);
        LatLng vega = new LatLng(41.7, -4.8);
        // Stored before the list opens, so the dialog shows both; the test expects Alto in row 0
        // and Vega in row 1.
        store.save(bookmark("a", "Alto", new LatLng(42.0, -5.0)));
        store.save(bookmark("b", "Vega", vega));

        // Go to: the name of the second row.
        row(openBookmarks(), 1).findViewById(R.id.bookmarklist_item_name).performClick();
        // The camera takes the bookmark's own zoom, 15 from bookmark(), not the current one.
        assertCamera(vega, 15f);

        // Rename: the edit icon opens the name dialog.
        row(openBookmarks(), 1).findViewById(R.id.bookmarklist_item_edit).performClick();
        BookmarkEditDialog edit = (BookmarkEditDialog) ShadowDialog.getLatestDialog();
        edit.nameInput.setText("Ribera");
        edit.acceptButton.performClick();
        assertEquals(map.getString(R.string.succesfully_editbookmark), ShadowToast.getTextOfLatestToast());
        assertNull(store.findByName("Vega"));
        // Renaming keeps the bookmark's code "b".
        assertEquals("b", store.findByName("Ribera").code);

        // Delete: the discard icon asks first.
        BookmarkListDialog list = openBookmarks();
        // Row 0 is now Alto, so deleting it leaves only Ribera.
        row(list, 0).findViewById(R.id.bookmarklist_item_discard).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.successfully_bookmarkdelete), ShadowToast.getTextOfLatestToast());
        List left = store.getAll();
        assertEquals(1, left.size());
        assertEquals("Ribera", ((FeatureRecord) left.get(0)).name);
        // The list that stayed open shrinks as well, not only the store.
        assertEquals(1, list.adapter.getCount());
    }

    @Test
    public void sigpacSearchGoesDownToTheEnclosureAndShowsIt() throws Exception {
        // Written before start(), since the menu item only shows when SIGPAC data is configured.
        writeSigpac();
        start();
        assertTrue(optionsMenu().findItem(R.id.action_sigpacsearch).isVisible());
        // Moves away at zoom 12, so the final camera can only come from accepting the enclosure.
        moveTo(new LatLng(41.7, -4.8), 12f);

        shadowOf(map).clickMenuItem(R.id.action_sigpacsearch);
        SigpacSearchDialog dialog = (SigpacSearchDialog) ShadowDialog.getLatestDialog();
        // One choice at each level: each is taken as it comes, down to the enclosure.
        assertTrue("enclosure reached", MapScreen.await(
                () -> dialog.acceptButton.getVisibility() == View.VISIBLE && dialog.enclosureValue != null));
        // Province 47 is the only row in the provincias table written by writeSigpac.
        assertEquals(47, dialog.provinceValue.index);
        assertEquals(map.getString(R.string.view) + " " + map.getString(R.string.recinto), dialog.acceptButton.getText().toString());

        dialog.acceptButton.performClick();

        assertFalse(dialog.isShowing());
        // The enclosure ring spans 0..20 m both east and north, so its middle is at(10, 10).
        LatLng middle = at(10, 10);
        CameraPosition camera = googleMap.getCameraPosition();
        assertEquals(middle.latitude, camera.target.latitude, 1e-5);
        assertEquals(middle.longitude, camera.target.longitude, 1e-5);
        assertTrue("zoomed in on the enclosure", camera.zoom > 17f);
    }

    @Test
    public void navigationToAFeatureCentresOnTheTargetAndIsRemoved() throws Exception {
        start();
        // at(50, 0) lies inside the east parcel, 40..60 east and -10..10 north.
        MapScreen.select(map, "parcelas", at(50, 0));
        MapScreen.runSelectionTool(map, 54717173);
        assertTrue(map.navigationManager.isNavigating());
        assertTrue(optionsMenu().findItem(R.id.action_navigatetarget).isVisible());
        moveTo(new LatLng(41.7, -4.8), 12f);

        shadowOf(map).clickMenuItem(R.id.action_navigatetarget);
        // The camera goes to the east parcel's centre, (50, 0), at the start zoom of 17.
        assertCamera(at(50, 0), 17f);

        shadowOf(map).clickMenuItem(R.id.action_navigateremove);
        assertFalse(map.navigationManager.isNavigating());
        // Removing the target also hides the "navigate to target" item from a freshly built menu.
        assertFalse(optionsMenu().findItem(R.id.action_navigatetarget).isVisible());
    }

    @Test
    public void measureLabelsTheLengthOfTheTappedLine() throws Exception {
        start();

        shadowOf(map).clickMenuItem(R.id.action_measure);
        // Two taps 100 m apart draw a single measured line.
        tap(at(-50, 0));
        tap(at(50, 0));

        Sketch sketch = map.mapFragment.getSketchManager().getSketch(map.drawTool.sketchTool);
        assertNotNull(sketch);
        List<Label> labels = sketch.getEtiquetas();
        // The last label carries the total. substring(7, length - 2) skips the 7 characters of
        // "Total: " and the final two, leaving the number. The test expects 100 give or take 2.
        String total = labels.get(labels.size() - 1).getTexto();
        assertTrue(total, total.startsWith("Total: "));
        assertEquals(100.0, Double.parseDouble(total.substring(7, total.length() - 2)), 2.0);
    }

    @Test
    public void areaMeasureDrawsItsOutlineAndVertexHandles() throws Exception {
        start();

        shadowOf(map).clickMenuItem(R.id.action_measure);
        ActionMode mode = map.drawTool.actionMode;
        // Switches the measuring tool into area mode by calling the action callback directly with
        // that menu item.
        map.drawTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(40090140));
        tap(at(-50, -50));
        tap(at(50, -50));
        // Three taps make a triangle.
        tap(at(0, 50));

        // symbSketchMeasureOK: the area outlined; symbSketchVerticesOK: a square on each corner and
        // each edge's midpoint.
        assertEquals(1, googleMap.getPolygons().stream().filter(p -> p.getFillColor() == Color.argb(64, 0, 160, 0)
                && p.getStrokeColor() == Color.argb(255, 0, 160, 0) && p.getPoints().size() == 4).count());
        // Three corners plus three edge midpoints give 6 handles.
        assertEquals(6, googleMap.getPolygons().stream().filter(p -> p.getFillColor() == Color.argb(255, 0, 160, 0)).count());
    }

    /**
     * SIGPAC data of one enclosure (a 20 m square north-east of the centre) in data/sigpac.sqlite,
     * named in config/sigpac.properties.
     */
    private void writeSigpac() throws Exception {
        // Each logical SIGPAC table gets a DB_ and a TABLE_ key. RECINTOS, PARCELAS and POLIGONOS
        // all point at the recintos table, and AGREGADOS and ZONAS at agrzona. The first pair, for
        // example, is "DB_RECINTOS=sigpac.sqlite" and "TABLE_RECINTOS=recintos".
        StringBuilder properties = new StringBuilder();
        String[][] tables = {{"RECINTOS", "recintos"}, {"PARCELAS", "recintos"}, {"POLIGONOS", "recintos"},
                {"AGREGADOS", "agrzona"}, {"ZONAS", "agrzona"}, {"MUNICIPIOS", "municipios"},
                {"PROVINCIAS", "provincias"}, {"NUCLEOS", "nucleos"}};
        for (String[] table : tables) {
            properties.append("DB_").append(table[0]).append("=sigpac.sqlite\n")
                    .append("TABLE_").append(table[0]).append('=').append(table[1]).append('\n');
        }
        MapScreen.write(new File(app, "config/sigpac.properties"), properties.toString());
        // Each level holds one row: province 47, municipality 186, agregado and zona 0, then
        // polygon 5, parcel 23, enclosure 1. The nucleos table gets a geometry column but no rows.
        MapScreen.spatialite(new File(app, "data/sigpac.sqlite"),
                "CREATE TABLE provincias (c_provincia INTEGER, d_nombre TEXT)",
                "INSERT INTO provincias VALUES (47, 'Valladolid')",
                "CREATE TABLE municipios (c_provincia INTEGER, c_municipio INTEGER, d_nombre TEXT, c_provmunine INTEGER)",
                "INSERT INTO municipios VALUES (47, 186, 'Valladolid', 47186)",
                "CREATE TABLE nucleos (c_provmunine INTEGER)",
                "SELECT AddGeometryColumn('nucleos', 'geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "CREATE TABLE agrzona (c_provincia INTEGER, c_municipio INTEGER, c_agregado INTEGER, c_zona INTEGER)",
                "INSERT INTO agrzona VALUES (47, 186, 0, 0)",
                "CREATE TABLE recintos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, c_provincia INTEGER,"
                        + " c_municipio INTEGER, c_agregado INTEGER, c_zona INTEGER, c_poligono INTEGER,"
                        + " c_parcela INTEGER, c_recinto INTEGER, c_refrec TEXT)",
                "SELECT AddGeometryColumn('recintos', 'geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('recintos', 'geometry')",
                "INSERT INTO recintos (c_provincia, c_municipio, c_agregado, c_zona, c_poligono, c_parcela,"
                        + " c_recinto, c_refrec, geometry) VALUES (47, 186, 0, 0, 5, 23, 1, '47186000000050002300001',"
                        + " " + MapScreen.multipolygon(MapScreen.ring(0, 0, 20, 20)) + ")");
    }

    private VectorialLayer parcelas() {
        return (VectorialLayer) MapScreen.layer(map, "parcelas");
    }

    /** The map's options menu as the screen builds it now. */
    private Menu optionsMenu() {
        // A new menu is built on each call, so item titles and visibility reflect the screen's
        // current state.
        Menu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        return menu;
    }

    private BookmarkListDialog openBookmarks() {
        // The test opens the list through the menu exactly as a user would and checks that the
        // dialog is showing.
        shadowOf(map).clickMenuItem(R.id.action_viewbookmarks);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (BookmarkListDialog) dialog;
    }

    private static View row(BookmarkListDialog dialog, int position) {
        // Builds the row with no view to reuse, so it reflects the adapter's current data.
        return dialog.adapter.getView(position, null, dialog.listView);
    }

    /**
     * Every bookmark made here uses zoom 15, and the current time as its date.
     */
    private static FeatureRecord bookmark(String code, String name, LatLng target) {
        FeatureRecord record = new FeatureRecord();
        record.code = code;
        record.name = name;
        record.date = new Date();
        CameraParams params = new CameraParams();
        params.target = target;
        params.zoom = 15f;
        record.owner = params;
        return record;
    }

    private void moveTo(LatLng target, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, 0f, 0f)));
        // The camera-idle listener records the extent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(LatLng place) {
        // Sends a GPS fix at the given place through MapScreen.
        MapScreen.fix(map, place, 5f);
    }

    private void assertCamera(LatLng target, float zoom) {
        // Idles first so any camera moves posted by the menu action or a fix are applied;
        // tolerances are 1e-6 degrees and 1e-3 zoom.
        shadowOf(Looper.getMainLooper()).idle();
        CameraPosition camera = googleMap.getCameraPosition();
        assertEquals(target.latitude, camera.target.latitude, 1e-6);
        assertEquals(target.longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-3f);
    }

    private static LatLng at(double east, double north) {
        // Offsets are in metres east and north of CENTRE.
        return MapScreen.at(east, north);
    }

    private void tap(LatLng place) {
        // Taps the map at that place through MapScreen, which is how the measuring tests add
        // points.
        MapScreen.tap(map, place);
    }
}
