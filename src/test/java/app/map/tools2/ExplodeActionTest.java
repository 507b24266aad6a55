/*
 * Builds a project with one polygon layer that may explode and seeds it with two two-part
 * multipolygons. The test selects both by tapping the map, runs the selection tool with the given
 * menu id, confirms its dialog and reads the SpatiaLite file back. The project and database are
 * written before the map screen starts, and the After step resets the shared screen helper.
 */
package app.map.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * The explode job on the map screen: multipolygons selected on the map are split by the
 * selection tool's Explode item (ExplodeAction, ExplodeFinisher's confirmation,
 * GeometryCollectionSplitTask) into one row per part, with the attributes of the original.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplodeActionTest {

    private File db;
    private DefaultMapActivity map;

    @Before
    public void startOnProject() throws Exception {
        File app = MapScreen.prepareStorage();
        // Type 30 with the polygon symbology; the flags make the layer selectable, editable, able
        // to create and able to explode.
        ProjectFiles.writeProject(app, ProjectFiles.NO_SYMBOLOGIES, ProjectFiles.vectorLayer("parcelas", 30,
                "defaultPolygon", "campo.sqlite", "<selectable>true</selectable><editable>true</editable>"
                + "<canCreate>true</canCreate><canExplode>true</canExplode>"));
        db = new File(app, "data/campo.sqlite");
        // Two parcels of two 20 m squares each, west and east of the centre.
        MapScreen.spatialite(db, ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT"),
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('oeste', "
                        + MapScreen.multipolygon(MapScreen.ring(-60, -10, 20, 20), MapScreen.ring(-30, -10, 20, 20)) + ")",
                "INSERT INTO parcelas (nombre, Geometry) VALUES ('este', "
                        + MapScreen.multipolygon(MapScreen.ring(10, -10, 20, 20), MapScreen.ring(40, -10, 20, 20)) + ")");
        map = MapScreen.startAtCentre(17f);
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void selectedMultipolygonsBecomeOneRowPerPart() throws Exception {
        MapScreen.select(map, "parcelas", MapScreen.at(-50, 0));
        // The helper selects oeste at 50 m west, inside its first square (60 to 40 m west). A
        // plain tap at 50 m east lands inside este's second square (40 to 60 m east) and adds este
        // to the selection.
        map.mapFragment.googleMap.clickAt(MapScreen.screen(map, MapScreen.at(50, 0)));
        assertTrue("both selected", MapScreen.await(() -> map.featureSelector.countSelected("parcelas") == 2));

        MapScreen.runSelectionTool(map, 30710437);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("explode asks first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("explode done", MapScreen.await(
                () -> map.getString(R.string.successfully_explode).equals(ShadowToast.getTextOfLatestToast())));
        // Two parcels of two parts each give four rows, and each row holds a single part.
        assertEquals(4, (int) number("SELECT COUNT(*) FROM parcelas WHERE NumGeometries(Geometry) = 1"));
        assertEquals(4, (int) number("SELECT COUNT(*) FROM parcelas"));
        // Each part keeps its original's name, so both names appear twice.
        assertEquals(2, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'oeste'"));
        assertEquals(2, (int) number("SELECT COUNT(*) FROM parcelas WHERE nombre = 'este'"));
        // Four 20 by 20 m squares of 400 m² each give 1600 m², within 20 m².
        assertEquals(1600, number("SELECT SUM(Area(Geometry)) FROM parcelas"), 20);
    }

    private double number(String sql) {
        return ProjectFiles.number(db, sql);
    }
}
