/*
 * Drives the sketch tools end to end on a project that startOnProject writes before the map
 * activity starts. Each test activates a layer and opens a sketch through a DialogClickListener,
 * startCreatePoint, the selection tool or the action-mode menu. It then feeds touches, location
 * fixes or a camera round trip and presses done. The result is checked in the SpatiaLite file or
 * the photo folder. Places are given in metres east and north of the map centre through at(), and
 * utm() has SpatiaLite transform them to EPSG:25830 so they can be compared with stored
 * coordinates. Database checks are polled with MapScreen.await rather than read once.
 */
package app.sketch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Geometry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.tools.location.LocationSketchService;
import es.vellanor.ita.frmdrd.PictureListActivity;

/**
 * Sketches drawn with the app's own tools on the map stand-in (touches on the map container, the
 * done button of the action mode) and saved through the layers' finishers into SpatiaLite tables
 * (EPSG:25830) of the project.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchToolsTest {

    /**
     * Edit flags spliced into each vector layer's XML, turning on selection, editing, creation and
     * vertex editing. The arboles layer also adds editAfterCreation.
     */
    private static final String FLAGS = "<selectable>true</selectable><editable>true</editable>"
            + "<canCreate>true</canCreate><canEditVertices>true</canEditVertices>";

    /**
     * SpatiaLite file holding the tables of all four vector layers; count, number and utm all
     * query it.
     */
    private File db;
    /** Folder of the photo layer "fotos". */
    private File photos;
    /**
     * Map activity started anew for each test; every helper touches this instance.
     */
    private DefaultMapActivity map;

    /**
     * Order matters here: the project file and its tables are written first, and the map starts
     * last, after both exist.
     */
    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        // The same folder is written into the photo layer's descriptor and listed by photoFiles.
        photos = new File(app, "fotos");
        // Four vector layers share campo.sqlite, and the photo layer has its own folder.
        // NO_SYMBOLOGIES means none of the layers carries a custom symbology.
        ProjectFiles.writeProject(app, ProjectFiles.NO_SYMBOLOGIES,
                ProjectFiles.vectorLayer("pozos", 10, "defaultPoint", "campo.sqlite", FLAGS),
                ProjectFiles.vectorLayer("caminos", 20, "defaultLine", "campo.sqlite", FLAGS),
                ProjectFiles.vectorLayer("parcelas", 30, "defaultPolygon", "campo.sqlite", FLAGS),
                ProjectFiles.vectorLayer("arboles", 10, "defaultPoint", "campo.sqlite",
                        FLAGS + "<editAfterCreation>true</editAfterCreation>"),
                photoLayer("fotos", photos.getAbsolutePath()));
        db = new File(app, "data/campo.sqlite");
        // The line and polygon tables are MULTI types, which is why the queries below reach the
        // shape through GeometryN(Geometry, 1).
        MapScreen.spatialite(db, ProjectFiles.table("pozos", "POINT", "nombre TEXT"),
                ProjectFiles.table("caminos", "MULTILINESTRING", "nombre TEXT"),
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT"),
                ProjectFiles.table("arboles", "POINT", "especie TEXT"));
        // Zoom 17 is the map scale against which every tapped pixel is turned back into a place.
        map = MapScreen.startAtCentre(17f);
    }

    @After
    public void reset() {
        // Undoes the MapScreen state so the next test starts clean.
        MapScreen.reset();
    }

    @Test
    public void pointIsSavedAtThePressedPlace() throws Exception {
        activate("pozos");
        // The point is placed directly at the given place, not through a screen tap.
        map.startCreatePoint(at(0, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("pozos") == 1));
        // Because no pixel rounding is involved, the saved point is compared with the exact place,
        // to within 0.006 m.
        double[] expected = utm(at(0, 0));
        assertEquals(expected[0], number("SELECT X(Geometry) FROM pozos"), 0.006);
        assertEquals(expected[1], number("SELECT Y(Geometry) FROM pozos"), 0.006);
    }

    @Test
    public void lineIsSavedFromTheTappedVertices() throws Exception {
        activate("caminos");
        // Across these tests the second constructor argument is 0 for caminos and 1 for parcelas.
        // An onClick index of 0 opens tap sketching, and 1 opens the circle tests.
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        tap(at(-40, 0));
        tap(at(0, 30));
        tap(at(40, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        // Three taps give three vertices in the first linestring of the multi-geometry.
        assertEquals(3, (int) number("SELECT NumPoints(GeometryN(Geometry, 1)) FROM caminos"));
    }

    @Test
    public void polygonIsSavedFromTheTappedCorners() throws Exception {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 0);
        // Corners at ±40 m around the centre.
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

        // The refusal is reported with this string resource as a toast.
        assertEquals(map.getString(R.string.error_selfintersetcs), ShadowToast.getTextOfLatestToast());
        // Time for a save that should not happen.
        MapScreen.settle();
        assertEquals(0, count("parcelas"));
        // The tool stays in editing mode, so the bow tie can still be corrected.
        assertTrue("still editing", map.drawTool.editing);
    }

    @Test
    public void polygonCutByALineBecomesTwoRows() throws Exception {
        selectSavedSquare();
        // The two taps draw a line from 60 m south to 60 m north of the centre. It crosses the ±40
        // m square completely, so the square splits in two.
        MapScreen.runSelectionTool(map, 41715102);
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

        // The point (0,0) is the midpoint of the saved line, so the tap falls on it.
        select(at(0, 0));
        MapScreen.runSelectionTool(map, 347387113);
        // Drags the end vertex 50 m north.
        drag(at(40, 0), at(40, 50));
        done();

        // The expected place is derived from the pixel the drag ended on, because the vertex lands
        // there rather than on the exact place.
        double[] expected = utm(map.mapFragment.googleMap.getProjection().fromScreenLocation(screen(at(40, 50))));
        // The Y coordinate is what the drag changes, so polling it tells the update apart from the
        // row saved earlier.
        assertTrue("end vertex moved", MapScreen.await(
                () -> Math.abs(number("SELECT Y(EndPoint(GeometryN(Geometry, 1))) FROM caminos") - expected[1]) < 0.006));
        assertEquals(expected[0], number("SELECT X(EndPoint(GeometryN(Geometry, 1))) FROM caminos"), 0.006);
    }

    @Test
    public void movedLineIsSavedShiftedByTheDrag() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        tap(at(-40, 0));
        tap(at(40, 0));
        // The first vertex as it was snapped to a pixel, before the move.
        double[] vertex = utm(onScreen(at(-40, 0)));

        // Each step of the drag moves every vertex the step's geodesic distance along its heading.
        pickSketchTool(307311337);
        // The drag starts at the line's midpoint, which lies on the sketch.
        drag(at(0, 0), at(30, 20));
        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        double[] from = utm(onScreen(at(0, 0)));
        double[] to = utm(onScreen(at(30, 20)));
        // Expected = the old vertex plus the drag's UTM offset. The 0.01 m tolerance, looser than
        // elsewhere, absorbs the difference between geodesic steps and a plain UTM shift.
        assertEquals(vertex[0] + to[0] - from[0], number("SELECT X(StartPoint(GeometryN(Geometry, 1))) FROM caminos"), 0.01);
        assertEquals(vertex[1] + to[1] - from[1], number("SELECT Y(StartPoint(GeometryN(Geometry, 1))) FROM caminos"), 0.01);
    }

    @Test
    public void lineCircleIsSavedAsAClosedLine() throws Exception {
        activate("caminos");
        // onClick index 1 selects the circle variant of the line tool.
        new app.listeners.DialogClickListener(map, 0).onClick(null, 1);
        // The press places the centre, the drag the edge.
        drag(at(0, 0), at(30, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        // IsClosed returns 1 for a ring whose ends meet.
        assertEquals(1, (int) number("SELECT IsClosed(GeometryN(Geometry, 1)) FROM caminos"));
        // A radius of 30 m gives a circumference of about 188.5 m. The 12 m tolerance covers the
        // polygonal approximation and pixel rounding.
        assertEquals(2 * Math.PI * 30, number("SELECT GLength(Geometry) FROM caminos"), 12);
    }

    @Test
    public void polygonCircleIsSavedAsADisc() throws Exception {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 1);
        drag(at(0, 0), at(30, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("parcelas") == 1));
        // π·30² ≈ 2827 m², within 250 m².
        assertEquals(Math.PI * 30 * 30, number("SELECT Area(Geometry) FROM parcelas"), 250);
    }

    @Test
    public void circleCutsThePolygonInTwo() throws Exception {
        selectSavedSquare();
        MapScreen.runSelectionTool(map, 41754568);
        // A circle of radius 20 m centred inside the square.
        drag(at(0, 0), at(20, 0));
        done();

        assertTrue("two rows", MapScreen.await(() -> count("parcelas") == 2));
        // The disc is the smaller piece, π·20² ≈ 1257 m². The two pieces together must still add
        // up to the 6400 m² square.
        assertEquals(Math.PI * 20 * 20, number("SELECT MIN(Area(Geometry)) FROM parcelas"), 150);
        assertEquals(6400, number("SELECT SUM(Area(Geometry)) FROM parcelas"), 400);
    }

    @Test
    public void verticesAddedDeletedUndoneAndRedone() throws Exception {
        selectSavedSquare();
        // The selected square ring holds four corners plus the repeated closing coordinate, five
        // points in JTS terms.
        MapScreen.runSelectionTool(map, 347387901);
        pickSketchTool(400901160);
        // A tap away from the vertices and the edges' midpoints adds a corner after the last one.
        tap(at(-90, 0));
        pickSketchTool(307390191);
        // The tap lands exactly on the saved south-east corner.
        tap(at(40, -40));
        Geometry edited = sketchGeometry();
        // After the corner added at (-90,0) and this tap, the ring again holds five coordinates,
        // the closing one included.
        assertEquals(5, edited.getNumPoints());
        pickSketchTool(833073146);
        assertEquals("undo gives back the saved shape", 5, sketchGeometry().getNumPoints());
        // The shape after undo must differ from the edited one, even though the point count is the
        // same.
        assertEquals(false, sketchGeometry().equalsExact(edited));
        // The last tool pick before done; the area check below shows which shape ends up saved.
        pickSketchTool(833073147);
        done();

        // Corners (-40,-40), (40,40), (-40,40), (-90,0): 5200 m2.
        assertTrue("feature updated", MapScreen.await(
                () -> Math.abs(number("SELECT Area(Geometry) FROM parcelas") - 5200) < 400));
        assertEquals(5, (int) number("SELECT NumPoints(ExteriorRing(GeometryN(Geometry, 1))) FROM parcelas"));
    }

    @Test
    public void movedPointUpdatesTheFeature() throws Exception {
        activate("pozos");
        map.startCreatePoint(at(0, 0));
        done();
        assertTrue(MapScreen.await(() -> count("pozos") == 1));

        select(at(0, 0));
        MapScreen.runSelectionTool(map, 307390137);
        // The drag starts on the saved point.
        drag(at(0, 0), at(30, 20));
        done();

        // The expected place again comes from the end pixel of the drag.
        double[] expected = utm(map.mapFragment.googleMap.getProjection().fromScreenLocation(screen(at(30, 20))));
        assertTrue("point moved", MapScreen.await(
                () -> Math.abs(number("SELECT X(Geometry) FROM pozos") - expected[0]) < 0.006));
        assertEquals(expected[1], number("SELECT Y(Geometry) FROM pozos"), 0.006);
    }

    @Test
    public void gpsTrackBecomesTheLine() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        // Capture starts only once the line sketch is open.
        startGpsCapture();

                // The third argument is the fix's accuracy. Only fixes with 5 pass the filter; the
                // one with 50 is refused.
                MapScreen.fix(map, at(-40, 0), 5);
        MapScreen.fix(map, at(-35, 0), 5); // within 15 m of the last point: dropped
        MapScreen.fix(map, at(0, 10), 50); // not accurate enough: dropped
        MapScreen.fix(map, at(0, 20), 5);
        MapScreen.fix(map, at(40, 0), 5);
        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        // Kept fixes: (-40,0), (0,20) and (40,0), which makes three vertices.
        assertEquals(3, (int) number("SELECT NumPoints(GeometryN(Geometry, 1)) FROM caminos"));
        double[] expected = utm(at(0, 20));
        // The second vertex has to be the (0,20) fix; the (0,10) fix must not appear here.
        assertEquals(expected[1], number("SELECT Y(PointN(GeometryN(Geometry, 1), 2)) FROM caminos"), 0.006);
    }

    @Test
    public void gpsTrackGoesOnFromTheLastTappedVertex() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        tap(at(-40, 0));
        startGpsCapture();

                MapScreen.fix(map, at(-35, 0), 5); // within 15 m of the tapped vertex: dropped
        MapScreen.fix(map, at(40, 0), 5);
        done();

        assertTrue("one row", MapScreen.await(() -> count("caminos") == 1));
        // The tapped vertex plus the (40,0) fix gives two vertices.
        assertEquals(2, (int) number("SELECT NumPoints(GeometryN(Geometry, 1)) FROM caminos"));
    }

    @Test
    public void layerWithEditAfterCreationOpensTheForm() throws Exception {
        activate("arboles");
        map.startCreatePoint(at(0, 0));

        done();

        assertTrue("one row", MapScreen.await(() -> count("arboles") == 1));
        // The form for arboles appears as a dialog after the row is saved.
        assertTrue("form shown", MapScreen.await(
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void captureNotificationReopensTheMapInTheLineTool() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        LocationSketchService service = startGpsCapture();

        // The notification's pending intent is turned back into the Intent it wraps. Building an
        // activity from it plays the part of a tap on the notification.
        Intent reopen = shadowOf(service.notification.contentIntent).getSavedIntent();
        DefaultMapActivity reopened = Robolectric.buildActivity(DefaultMapActivity.class, reopen).setup().get();

        assertTrue("sketching again", MapScreen.await(() -> reopened.drawTool.editing));
        assertTrue(reopened.drawTool.sketchTool instanceof LineSketchTool);
        // The reopened map must also restore the active layer.
        assertEquals("caminos", reopened.layerPanel.activeLayer.getId());
    }

    @Test
    public void runningCaptureIsStoppedNotStartedAgainOnTheReopenedMap() throws Exception {
        activate("caminos");
        new app.listeners.DialogClickListener(map, 0).onClick(null, 0);
        LocationSketchService service = startGpsCapture();
        // Robolectric's ActivityManager lists no running services by default, so this entry makes
        // the capture service look running to the reopened map.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(map, LocationSketchService.class);
        shadowOf((ActivityManager) map.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        // The warning shown during startGpsCapture, kept so the test can prove that no new one
        // appears.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();

        DefaultMapActivity reopened = Robolectric.buildActivity(DefaultMapActivity.class,
                shadowOf(service.notification.contentIntent).getSavedIntent()).setup().get();
        assertTrue("sketching again", MapScreen.await(() -> reopened.drawTool.editing));
        ActionMode mode = reopened.drawTool.actionMode;
        // With capture running, the same menu item now carries the stop label.
        assertEquals(map.getString(R.string.locationPathStop), mode.getMenu().findItem(1074947411).getTitle().toString());
        reopened.drawTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(1074947411));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame("no second warning", warning, ShadowAlertDialog.getLatestAlertDialog());
        // Stopping must not start the service a second time.
        assertNull("nothing started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull("capture stopped", stop);
        // The stop request targets the capture service.
        assertEquals(LocationSketchService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void photoPointIsSavedWhereTheCameraWasOpened() throws Exception {
        activate("fotos");
        // The photo point is taken at a place 10 m east and 20 m north of the centre.
        takePhotoAt(at(10, 20));

        done();

        assertTrue("photo in the layer", MapScreen.await(() -> photoFiles().length == 1));
        float[] place = new float[2];
        // The place is read from the JPEG's EXIF tags, where the photo layer keeps it.
        assertTrue(new ExifInterface(photoFiles()[0].getPath()).getLatLong(place));
        // 1e-5 degrees is roughly a metre.
        assertEquals(at(10, 20).latitude, place[0], 1e-5);
        assertEquals(at(10, 20).longitude, place[1], 1e-5);
    }

    @Test
    public void movedPhotoGetsTheNewPlace() throws Exception {
        activate("fotos");
        takePhotoAt(at(0, 0));
        done();
        assertTrue(MapScreen.await(() -> photoFiles().length == 1));

        select(at(0, 0));
        // A selection tool is run on the selected photo point.
        MapScreen.runSelectionTool(map, 306390137);
        drag(at(0, 0), at(30, 20));
        done();

        LatLng expected = map.mapFragment.googleMap.getProjection().fromScreenLocation(screen(at(30, 20)));
        float[] place = new float[2];
        // Longitude serves as the signal of the move, since it differs from the original place.
        // readLatLong returns false until the tags can be read.
        assertTrue("photo moved", MapScreen.await(() -> photoFiles().length == 1
                && readLatLong(photoFiles()[0], place) && Math.abs(place[1] - expected.longitude) < 1e-5));
        assertEquals(expected.latitude, place[0], 1e-5);
    }

    /**
     * Builds the project XML entry for a photo layer: SRS 4326, vectorialType 40, the photo DAO,
     * and a photo service descriptor whose path is the folder. The edit flags of FLAGS are written
     * out inline.
     */
    private static String photoLayer(String id, String folder) {
        return "<entry><string>" + id + "</string><VectorialLayer><id>" + id + "</id><nombre>" + id
                + "</nombre><tipo>1</tipo><srs>4326</srs><visible>true</visible><enabled>true</enabled>"
                + "<showOnTOC>true</showOnTOC><selectable>true</selectable><editable>true</editable>"
                + "<canCreate>true</canCreate><canEditVertices>true</canEditVertices>"
                + "<rango><min>0</min><max>100000000</max></rango><orden>10</orden>"
                + "<attributesClassName>es.vellanor.ita.crtdrd.photos.dao.impl.DefaultPhotoDAO</attributesClassName>"
                + "<vectorialType>40</vectorialType><simbologia>defaultPhoto</simbologia><origenes>"
                + "<es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor><id>" + id + "</id>"
                + "<classManager>es.vellanor.ita.crtdrd.photos.model.PhotoLayerManager</classManager><path>"
                + folder + "</path></es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor>"
                + "</origenes></VectorialLayer></entry>";
    }

    private void activate(String layerId) {
        MapScreen.activate(map, layerId);
    }

    /**
     * Offsets are in metres east and north of the map centre, as the tests' metre-based
     * expectations assume.
     */
    private static LatLng at(double east, double north) {
        return MapScreen.at(east, north);
    }

    /** An 80 m square around the centre drawn and saved in parcelas, then selected. */
    private void selectSavedSquare() throws InterruptedException {
        activate("parcelas");
        new app.listeners.DialogClickListener(map, 1).onClick(null, 0);
        square(-40, -40, 80);
        done();
        assertTrue(MapScreen.await(() -> count("parcelas") == 1));
        // The tap at the centre lands inside the square and selects it.
        select(at(0, 0));
    }

    /**
     * Taps the corners counter-clockwise from the south-west one. For (-40,-40,80) that is a ±40 m
     * square of 6400 m².
     */
    private void square(double east, double north, double side) {
        tap(at(east, north));
        tap(at(east + side, north));
        tap(at(east + side, north + side));
        tap(at(east, north + side));
    }

    private Point screen(LatLng place) {
        return MapScreen.screen(map, place);
    }

    /** The place of the screen pixel a touch at the place lands on. */
    private LatLng onScreen(LatLng place) {
        return map.mapFragment.googleMap.getProjection().fromScreenLocation(screen(place));
    }

    private void tap(LatLng place) {
        MapScreen.tap(map, place);
    }

    /**
     * The touch sequence is down, a move to the integer midpoint, a move to the end, then up. The
     * midpoint gives the tool one step before the last.
     */
    private void drag(LatLng from, LatLng to) {
        Point start = screen(from);
        Point end = screen(to);
        View container = map.mapFragment.mapContainer;
        MapScreen.touch(container, MotionEvent.ACTION_DOWN, start);
        MapScreen.touch(container, MotionEvent.ACTION_MOVE, new Point((start.x + end.x) / 2, (start.y + end.y) / 2));
        MapScreen.touch(container, MotionEvent.ACTION_MOVE, end);
        MapScreen.touch(container, MotionEvent.ACTION_UP, end);
        // Runs main-looper work for 500 ms so that delayed handlers triggered by the gesture get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Picks a sub-tool in the menu of the sketch action mode. */
    private void pickSketchTool(int toolPosition) {
        ActionMode mode = map.drawTool.actionMode;
        assertNotNull("sketch action mode", mode);
        assertNotNull("tool offered", mode.getMenu().findItem(toolPosition));
        map.drawTool.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(toolPosition));
        // Runs whatever the item click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first geometry of the running sketch tool's sketch. */
    private Geometry sketchGeometry() {
        // Index 0 is the sketch's first geometry, the one being edited.
        return map.mapFragment.getSketchManager().getSketch(map.drawTool.sketchTool).getGeometrias().get(0);
    }

    /** Line sketch's GPS track tool: the warning closed, the capture service it starts run. */
    private LocationSketchService startGpsCapture() {
        pickSketchTool(1074947411);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("background location warning", warning);
        // Accepting the dialog is what leads to the service start.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the recorded intent is taken here and run by
        // hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("capture service started", start);
        assertEquals(LocationSketchService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, so the service actually begins
        // capturing.
        return Robolectric.buildService(LocationSketchService.class, start).create().startCommand(0, 1).get();
    }

    /**
     * The add button on the photo layer with the camera on the place: the camera app (answered with
     * a JPEG written to the file it was handed) takes the picture for the photo point, which comes
     * back to the map.
     */
    private void takePhotoAt(LatLng place) throws IOException {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves under
        // Robolectric.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Centring the camera on the place means the new photo point is created there.
        map.mapFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(place, 17f, 0f, 0f)));
        // Empties earlier start-for-result records, so the next one read is the one caused by the
        // add button.
        while (shadowOf(map).getNextStartedActivityForResult() != null) {
            // the login's, not the test's
        }
        // The add button reacts to the ACTION_UP touch.
        MapScreen.touch(map.addButton, MotionEvent.ACTION_UP, new Point(0, 0));
        ShadowActivity.IntentForResult forMarker = shadowOf(map).getNextStartedActivityForResult();
        assertNotNull("pictures screen started for the photo point", forMarker);
        assertEquals(917754887, forMarker.requestCode);
        PictureListActivity pictures = Robolectric.buildActivity(PictureListActivity.class, forMarker.intent).setup().get();
        assertTrue(shadowOf(pictures).clickMenuItem(R.id.action_addpicturefromcamera));
        ShadowActivity.IntentForResult capture = shadowOf(pictures).getNextStartedActivityForResult();
        // Writes the picture to the file that was handed to the camera, as a real camera app would
        // before returning.
        jpeg(pictures.currentPicture);
        shadowOf(pictures).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The picture screen's result code and intent are passed back to the map, which creates
        // the photo point.
        shadowOf(map).receiveResult(forMarker.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG picture. */
    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // ImageIO.write returns false when no JPEG writer is available, which fails the assertion
        // here.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    private File[] photoFiles() {
        // listFiles returns null while the folder does not exist yet; an empty array keeps the
        // await lambdas from throwing.
        File[] files = photos.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * An unreadable file yields false instead of an exception, so an await keeps polling.
     */
    private static boolean readLatLong(File picture, float[] place) {
        try {
            return new ExifInterface(picture.getPath()).getLatLong(place);
        } catch (IOException e) {
            return false;
        }
    }

    private void done() {
        MapScreen.done(map);
    }

    /** A tap on the map selects the feature of the active layer under it. */
    private void select(LatLng place) throws InterruptedException {
        // The selection uses whichever layer is active at the time.
        MapScreen.select(map, map.layerPanel.activeLayer.getId(), place);
    }

    private int count(String table) {
        return ProjectFiles.count(db, table);
    }

    private double number(String sql) {
        return ProjectFiles.number(db, sql);
    }

    /** A place in the layers' EPSG:25830. */
    private double[] utm(LatLng place) {
        // MakePoint takes x = longitude and y = latitude in SRID 4326, and Transform projects the
        // point to 25830. X and Y are read in two separate queries.
        String point = "Transform(MakePoint(" + place.longitude + ", " + place.latitude + ", 4326), 25830)";
        return new double[] {number("SELECT X(" + point + ")"), number("SELECT Y(" + point + ")")};
    }
}
