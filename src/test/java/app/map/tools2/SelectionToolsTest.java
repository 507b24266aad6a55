/*
 * Each test writes a project of three SpatiaLite layers with different capability flags and opens
 * the map screen centred beside them. It then selects features by touch and picks a tool id from
 * the selection action mode's menu. The tool's dialog is answered through Robolectric shadows, and
 * the main looper is idled where a click posts work. The outcome is read back from the tables, the
 * selection manager, the map's polylines or the next started intent. The helpers at the bottom
 * wrap the shared MapScreen and ProjectFiles calls on the fields set in the Before step.
 */
package app.map.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.dialog.CopyPasteDialog;
import app.dialog.DieCutEntityDialog;
import app.dialog.FeatureListDialog;
import app.selection.FeatureSelectionManager;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.PictureListActivity;

/**
 * The tools of the selection action mode, run on features tapped on the map: each one picked from
 * the action mode's menu, its dialog answered, and the rows of the SpatiaLite layers, the map or
 * the started intent checked. The menu offers a tool only where the layer's capability flags from
 * the layers XML allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionToolsTest {

    /**
     * Every flag the parcelas layer turns on; recintos gets only canPaste and pozos none, which
     * the menu test relies on.
     */
    private static final String ALL_FLAGS = "<identifiable>true</identifiable><deletable>true</deletable>"
            + "<canCopy>true</canCopy><canPaste>true</canPaste><canDieCut>true</canDieCut>"
            + "<canExplode>true</canExplode><canEditVertices>true</canEditVertices>";

    /**
     * Stored as the parcels' c_uuid and used as the prefix of picture file names, which is how the
     * identify and delete tests tie intents and pictures to one parcel.
     */
    private static final String U_OESTE = "0f8b2c4e-1d2a-4b6c-9e3f-5a7d8c9b0a11";
    private static final String U_ESTE = "7c3e9a1b-2f4d-4e8a-b6c0-d1e2f3a4b522";

    private File app;
    private File db;
    private DefaultMapActivity map;
    private GoogleMap googleMap;
    private FeatureSelectionManager selection;

    @Before
    public void startOnProject() throws Exception {
        app = MapScreen.prepareStorage();
        // Parcelas holds both parcels, recintos is the layer chosen in the copy and die-cut
        // dialogs, and pozos is a point layer (type 10) with no extra flags.
        ProjectFiles.writeProject(app, ProjectFiles.NO_SYMBOLOGIES, layer("parcelas", 30, ALL_FLAGS),
                layer("recintos", 30, "<canPaste>true</canPaste>"), layer("pozos", 10, ""));
        // In the inserts below, r1 spans 90 to 30 m west and r2 30 m west to 30 m east, each 120 m
        // tall; neither insert gives c_uuid, so that column stays NULL for both enclosures.
        db = new File(app, "data/campo.sqlite");
        // Two 60 m parcels side by side (oeste 120 to 60 m west of the centre, este 60 m west to the
        // centre; wider than the selector's touch radius), two enclosures that split este in
        // halves, a well 60 m east of the centre.
        MapScreen.spatialite(db,
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT, c_uuid TEXT"),
                "INSERT INTO parcelas (nombre, c_uuid, Geometry) VALUES ('oeste', '" + U_OESTE + "', "
                        + MapScreen.multipolygon(MapScreen.ring(-120, -30, 60, 60)) + ")",
                "INSERT INTO parcelas (nombre, c_uuid, Geometry) VALUES ('este', '" + U_ESTE + "', "
                        + MapScreen.multipolygon(MapScreen.ring(-60, -30, 60, 60)) + ")",
                ProjectFiles.table("recintos", "MULTIPOLYGON", "nombre TEXT, c_uuid TEXT"),
                "INSERT INTO recintos (nombre, Geometry) VALUES ('r1', " + MapScreen.multipolygon(MapScreen.ring(-90, -60, 60, 120)) + ")",
                "INSERT INTO recintos (nombre, Geometry) VALUES ('r2', " + MapScreen.multipolygon(MapScreen.ring(-30, -60, 60, 120)) + ")",
                ProjectFiles.table("pozos", "POINT", "nombre TEXT"),
                "INSERT INTO pozos (nombre, Geometry) VALUES ('p1', " + MapScreen.point(60, 0) + ")");
        // Started only after the files are written, so the screen opens on this project.
        map = MapScreen.startAtCentre(17f);
        googleMap = map.mapFragment.googleMap;
        selection = map.featureSelector;
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void menuOffersOnlyTheToolsTheLayerAllows() throws Exception {
        // (-90, 0) is the middle of oeste's square, 30 m from either of its side edges.
        select("parcelas", at(-90, 0));
        Menu menu = selection.actionMode.getMenu();
        // Each of these ids must be an item of the action mode's menu for parcelas, whose flags
        // are all on.
        for (int tool : new int[] {13714, 307148, 4313731, 413417, 30710437, 7210270, 347387901, 41715102}) {
            assertNotNull("parcelas offers " + tool, menu.findItem(tool));
        }
        // Finishing this action mode lets the next select open a new one, so getMenu then reads
        // the menu for pozos.
        selection.actionMode.finish();

        // pozos states none of the flags: no identify, copy, delete or point move.
        select("pozos", at(60, 0));
        menu = selection.actionMode.getMenu();
        // With an empty flag string, each of these ids must be absent from the pozos menu.
        for (int tool : new int[] {13714, 307148, 4313731, 307390137}) {
            assertNull("pozos lacks " + tool, menu.findItem(tool));
        }
        assertNotNull("navigation still offered", menu.findItem(54717173));
    }

    @Test
    public void identifyListsTheAttributesAndOpensThePictures() throws Exception {
        select("parcelas", at(-90, 0));
        run(13714);

        assertTrue("identify dialog", await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items read as "column: value"; oeste is recognised by its name row.
        assertTrue(Arrays.asList(shadowOf(dialog).getItems()).contains("nombre: oeste"));

        // The neutral button leads to the pictures list; idling the main looper lets the work the
        // click posts start the activity before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pictures = shadowOf(map).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), pictures.getComponent().getClassName());
        // The intent carries the tapped parcel's c_uuid, and EDITABLE_KEY must be set to false
        // explicitly, since a missing extra would read as the default true.
        assertEquals(U_OESTE, pictures.getStringExtra("UUID_KEY"));
        assertFalse(pictures.getBooleanExtra("EDITABLE_KEY", true));
    }

    @Test
    public void identifyListsAnEmptyLengthAsStored() throws Exception {
        // Adds a REAL column after setup; SQLite leaves existing rows NULL in a column added
        // without a default, so oeste's LENGTH holds no value.
        ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(db.getAbsolutePath())
                .exec("ALTER TABLE parcelas ADD COLUMN LENGTH REAL", null);
        select("parcelas", at(-90, 0));
        run(13714);

        assertTrue("identify dialog", await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The message prints every item, so a failure shows what the dialog listed instead.
        assertTrue(Arrays.toString(items), Arrays.asList(items).contains("LENGTH: <vac\u00edo>"));
    }

    @Test
    public void copiedFeatureIsPastedIntoTheChosenLayer() throws Exception {
        select("parcelas", at(-90, 0));
        run(307148);

        CopyPasteDialog dialog = (CopyPasteDialog) ShadowDialog.getLatestDialog();
        // Recintos is picked by layer id rather than by spinner position.
        choose(dialog.layerSpinner, "recintos");
        dialog.findViewById(R.id.dialog_copypasteentity_accept).performClick();

        // The two enclosures plus the pasted copy make three; the copy keeps the name oeste and
        // its 60 by 60 m area of 3600 m², while parcelas keeps both rows.
        assertTrue("pasted", await(() -> count("recintos") == 3));
        assertEquals(1, (int) number("SELECT COUNT(*) FROM recintos WHERE nombre = 'oeste'"));
        assertEquals(3600, number("SELECT Area(Geometry) FROM recintos WHERE nombre = 'oeste'"), 40);
        assertEquals(2, count("parcelas"));
    }

    @Test
    public void deletedFeatureLeavesTheLayerWithItsPictures() throws Exception {
        // Each parcel gets a picture named after its c_uuid, so the test can tell which one the
        // deletion removes.
        File oestePicture = picture(U_OESTE + "_20250102030405.jpg");
        File estePicture = picture(U_ESTE + "_20250102030405.jpg");
        select("parcelas", at(-90, 0));
        run(4313731);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the dialog's pictures check box before confirming; afterwards only the deleted
        // parcel's picture is gone and este's remains.
        confirm.findViewById(R.id.deletefeature_picturescheck).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("deleted", await(() -> count("parcelas") == 1));
        assertEquals(1, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'este'"));
        assertTrue("its picture deleted", await(() -> !oestePicture.exists()));
        assertTrue(estePicture.exists());
    }

    @Test
    public void dieCutSplitsTheFeatureByTheChosenLayer() throws Exception {
        // (-30, 0) lies in este, which the border between r1 and r2 at 30 m west crosses.
        select("parcelas", at(-30, 0));
        run(413417);

        DieCutEntityDialog dialog = (DieCutEntityDialog) ShadowDialog.getLatestDialog();
        choose(dialog.layerSpinner, "recintos");
        dialog.findViewById(R.id.dialog_diecutentity_accept).performClick();

        // Este becomes two 30 by 60 m rows of 1800 m² each, beside the untouched oeste: three rows
        // in all.
        assertTrue("cut", await(() -> count("parcelas") == 3));
        assertEquals(2, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'este'"));
        assertEquals(1800, number("SELECT MAX(Area(Geometry)) FROM parcelas WHERE nombre = 'este'"), 20);
        assertEquals(1800, number("SELECT MIN(Area(Geometry)) FROM parcelas WHERE nombre = 'este'"), 20);
    }

    @Test
    public void unionMergesTheSelectedFeatures() throws Exception {
        select("parcelas", at(-90, 0));
        // A plain tap inside este adds it to the selection started on oeste.
        tap(at(-30, 0));
        assertTrue("both selected", await(() -> selection.countSelected("parcelas") == 2));
        run(7210270);

        // The dialog offers the survivor (the first feature, preselected) and its own accept button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tool_union_accept).performClick();

        assertTrue("merged", await(() -> count("parcelas") == 1));
        assertEquals(1, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'oeste'"));
        // The one row left keeps oeste's name, and its geometry covers both 60 by 60 m squares: 2
        // × 3600 = 7200 m².
        assertEquals(7200, number("SELECT Area(Geometry) FROM parcelas"), 80);
    }

    @Test
    public void unionGoesOnForFeaturesWithoutUuid() throws Exception {
        // The enclosures' c_uuid is empty.
        select("recintos", at(-60, 45));
        // The first selection falls in r1 at (-60, 45) and this tap falls in r2; both points lie
        // north of parcelas, whose top edge is 30 m north.
        tap(at(0, 45));
        assertTrue("both selected", await(() -> selection.countSelected("recintos") == 2));
        run(7210270);

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tool_union_accept).performClick();

        assertTrue("merged", await(() -> count("recintos") == 1));
        // Two 60 by 120 m enclosures of 7200 m² each merge into 14400 m².
        assertEquals(14400, number("SELECT Area(Geometry) FROM recintos"), 150);
    }

    @Test
    public void selectionListShowsTheSelectedFeaturesAndUnselects() throws Exception {
        FeatureListDialog dialog = twoParcelsInTheSelectionList();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Unticking the first row's check box drops that feature from the selection at once.
        firstCheckBox(list.getChildAt(0)).performClick();
        assertEquals(1, selection.countSelected("parcelas"));

        // Dismissing the list leaves the action mode open with the reduced selection.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("selection goes on", selection.actionMode);
        assertEquals(1, selection.countSelected("parcelas"));

        // Opened again, the list holds the selection as it is now.
        run(531371157);
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void selectionListRowLeftActsOnTheFeatureItShows() throws Exception {
        ListView list = twoParcelsInTheSelectionList().findViewById(R.id.list);
        firstCheckBox(list.getChildAt(0)).performClick();
        assertEquals(1, selection.countSelected("parcelas"));

        // The list is redrawn when a scroll stops.
        list.invalidateViews();
        // invalidateViews and populateItems rebuild the rows as a stopped scroll would. With one
        // feature left, row 0 now shows the other parcel, and its check box must act on that
        // parcel, bringing the count to 0.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        firstCheckBox(list.getChildAt(0)).performClick();
        assertEquals(0, selection.countSelected("parcelas"));
    }

    @Test
    public void navigateLineDrawsALineFromTheFixToTheFeature() throws Exception {
        // Gives a location fix at the map centre before navigation starts; it becomes the line's
        // first point.
        MapScreen.fix(map, MapScreen.CENTRE, 5f);
        select("parcelas", at(-90, 0));
        run(54717173);

        assertTrue(map.navigationManager.isNavigating());
        LatLng target = map.navigationManager.getTarget();
        // The target is (-90, 0) to within 1e-6 degrees, which is both the tapped point and the
        // centre of oeste's square.
        assertEquals(at(-90, 0).latitude, target.latitude, 1e-6);
        assertEquals(at(-90, 0).longitude, target.longitude, 1e-6);
        Polyline line = null;
        // Looks among all polylines for one with two points that ends at the target; if several
        // match, the last one is kept.
        for (Polyline polyline : googleMap.getPolylines()) {
            if (polyline.getPoints().size() == 2 && polyline.getPoints().get(1).equals(target)) {
                line = polyline;
            }
        }
        assertNotNull("navigation line", line);
        // The line starts at the fix given above.
        assertEquals(MapScreen.CENTRE.latitude, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(MapScreen.CENTRE.longitude, line.getPoints().get(0).longitude, 1e-9);
    }

    @Test
    public void navigateGuidedHandsTheFeatureToTheNavigationApp() throws Exception {
        select("parcelas", at(-90, 0));
        run(54717618);

        // Confirms the dialog, then idles the looper so the intent has been started before it is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent navigation = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // For data such as google.navigation:q=lat,lng the scheme-specific part is q=lat,lng;
        // substring(2) drops the key and equals sign, so the split yields latitude then longitude.
        String[] q = navigation.getData().getSchemeSpecificPart().substring(2).split(",");
        assertEquals("google.navigation", navigation.getData().getScheme());
        assertEquals(at(-90, 0).latitude, Double.parseDouble(q[0]), 1e-6);
        assertEquals(at(-90, 0).longitude, Double.parseDouble(q[1]), 1e-6);
    }

    /**
     * Every layer is selectable, editable and able to create, and flags are appended after those
     * three; a type of 10 picks the point symbology and any other type the polygon one.
     */
    private static String layer(String id, int type, String flags) {
        return ProjectFiles.vectorLayer(id, type, type == 10 ? "defaultPoint" : "defaultPolygon", "campo.sqlite",
                "<selectable>true</selectable><editable>true</editable><canCreate>true</canCreate>" + flags);
    }

    /** Two parcels selected by touch, then the selection list opened from the action mode. */
    private FeatureListDialog twoParcelsInTheSelectionList() throws InterruptedException {
        select("parcelas", at(-90, 0));
        tap(at(-30, 0));
        assertTrue("both selected", await(() -> selection.countSelected("parcelas") == 2));
        run(531371157);
        FeatureListDialog dialog = (FeatureListDialog) ShadowDialog.getLatestDialog();
        // populateItems makes the shadow ListView create its row views, which the callers reach
        // through getChildAt.
        shadowOf((ListView) dialog.findViewById(R.id.list)).populateItems();
        return dialog;
    }

    private void select(String layerId, LatLng place) throws InterruptedException {
        MapScreen.select(map, layerId, place);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return MapScreen.await(condition);
    }

    private void tap(LatLng place) {
        googleMap.clickAt(MapScreen.screen(map, place));
    }

    /** Picks the tool from the selection action mode's menu. */
    private void run(int tool) {
        // Runs MapScreen.skipStartedActivities ahead of the tool; the identify and navigation
        // tests then read the next started activity.
        MapScreen.skipStartedActivities(map);
        MapScreen.runSelectionTool(map, tool);
    }

    private static void choose(Spinner spinner, String layerId) {
        // Scans every position without stopping, so with duplicate ids the last match wins; every
        // item must be a Layer for the cast.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (layerId.equals(((Layer) spinner.getItemAtPosition(i)).getId())) {
                spinner.setSelection(i);
            }
        }
        // Idles the looper so the selection is applied, then fails if no item had the requested
        // id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layerId, ((Layer) spinner.getSelectedItem()).getId());
    }

    /**
     * Depth-first in child order: returns the view itself if it is a check box, else the first one
     * in its subtree, or null when there is none.
     */
    private static CheckBox firstCheckBox(android.view.View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = firstCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LatLng at(double east, double north) {
        return MapScreen.at(east, north);
    }

    /** A picture file in the project's pictures folder. */
    private File picture(String name) throws Exception {
        // Only the file's name and existence matter to the delete test.
        File file = new File(app, "pictures/" + name);
        MapScreen.write(file, "jpeg");
        return file;
    }

    private int count(String table) {
        return ProjectFiles.count(db, table);
    }

    private double number(String sql) {
        return ProjectFiles.number(db, sql);
    }
}
