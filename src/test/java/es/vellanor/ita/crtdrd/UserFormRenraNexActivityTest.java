/*
 * Robolectric tests of UserFormRenraNexActivity, the form opened for a selected feature of a point
 * layer whose finisher is UserFormRenraNexFinisher, and of the plain edit dialog under
 * EntityEditFinisher. writeProject writes the pozos layer with one row ('Pozo viejo', '12.5') and,
 * if asked, the form XML. openForm starts the map, lets editIntent run the RenraNexAction tool on
 * feature 1, builds the form from the intent it starts and waits until the first page has its
 * widgets. Tests then change widgets, press accept or back, and read the row again through column
 * to see what was saved.
 */
package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dao.CrtDaoFactory;
import app.entity.FormFragment;
import app.map.tools2.MapTool;
import app.map.tools2.RenraNexAction;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

/**
 * Edit form of the selection: a feature of a SpatiaLite point layer whose layer names the user-form
 * finisher opens values/pozos_RenraNex.xml, and accepting the form writes the fields back.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFormRenraNexActivityTest {

    /**
     * One tab, Datos: Nombre is required, Profundidad must match a number such as 12 or 12.5,
     * Fecha is a DATE; each persistedField names the pozos column the field maps to. Tests add
     * fields by replacing the closing </fields>.
     */
    private static final String FORM = "<form><name>Pozo</name><tabs><tab><name>Datos</name><fields>"
            + "<field><name>Nombre</name><type>TEXT</type><persistedField>nombre</persistedField>"
            + "<required>true</required></field>"
            + "<field><name>Profundidad</name><type>TEXT</type><persistedField>profundidad</persistedField>"
            + "<regexp>[0-9]+(\\.[0-9]+)?</regexp></field>"
            + "<field><name>Fecha</name><type>DATE</type><persistedField>fecha</persistedField></field>"
            + "</fields></tab></tabs></form>";

    private File appFolder;

    @Before
    public void setUp() {
        appFolder = MapScreen.prepareStorage();
    }

    @After
    public void tearDown() {
        MapScreen.reset();
    }

    @Test
    public void changedFieldIsSavedToTheRow() throws Exception {
        writeProject(true);
        UserFormRenraNexActivity form = openForm();
        assertEquals("Pozo", form.getTitle().toString());

        // widgets is keyed by persisted column name; each field starts with the row's value.
        EditText nombre = (EditText) page(form).widgets.get("nombre");
        assertEquals("Pozo viejo", nombre.getText().toString());
        nombre.setText("Pozo nuevo");
        // Finishing is awaited rather than checked at once; profundidad, left untouched, must
        // still read 12.5 after the save.
        form.acceptButton.performClick();

        assertTrue("the form closes once saved", MapScreen.await(form::isFinishing));
        assertEquals(form.getString(R.string.succesfully_save), ShadowToast.getTextOfLatestToast());
        assertEquals("Pozo nuevo", column("nombre"));
        assertEquals("12.5", column("profundidad"));
    }

    @Test
    public void requiredAndFormatRulesKeepTheRowAsItWas() throws Exception {
        writeProject(true);
        UserFormRenraNexActivity form = openForm();
        FormFragment page = page(form);

        ((EditText) page.widgets.get("nombre")).setText("");
        ((EditText) page.widgets.get("profundidad")).setText("hondo");
        form.acceptButton.performClick();

        assertEquals(form.getString(R.string.founderroronform), ShadowToast.getTextOfLatestToast());
        // Both messages end up in the page's error view, each led by the quoted field name.
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        String message = page.errorView.getText().toString();
        assertTrue(message, message.contains("\"Nombre\" " + form.getString(R.string.itmustbefilled)));
        assertTrue(message, message.contains("\"Profundidad\" " + form.getString(R.string.doesntmatchtheformat)));
        // A failed check keeps the form open and the row unchanged.
        assertFalse(form.isFinishing());
        assertEquals("Pozo viejo", column("nombre"));
    }

    @Test
    public void requiredFieldTheRowLacksIsReportedOnSave() throws Exception {
        writeProject(true);
        // Caudal is required, yet the row has no caudal value and the user never fills it, so the
        // save stops at validation.
        MapScreen.write(new File(appFolder, "values/pozos_RenraNex.xml"), FORM.replace("</fields>",
                "<field><name>Caudal</name><type>TEXT</type><persistedField>caudal</persistedField>"
                        + "<required>true</required></field></fields>"));
        UserFormRenraNexActivity form = openForm();

        form.acceptButton.performClick();

        assertEquals(form.getString(R.string.founderroronform), ShadowToast.getTextOfLatestToast());
        assertTrue(page(form).errorView.getText().toString().contains("\"Caudal\" " + form.getString(R.string.itmustbefilled)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void backKeyLeavesTheFormOnlyOnceConfirmed() throws Exception {
        writeProject(true);
        UserFormRenraNexActivity form = openForm();

        // A full back press: down and up events, then an idle so the confirmation is shown.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        // The back press only asks; the form leaves once the exit-without-saving dialog is
        // accepted.
        assertFalse(form.isFinishing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.exit_nosave), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void untouchedEmptyDateIsSavedEmpty() throws Exception {
        writeProject(true);
        UserFormRenraNexActivity form = openForm();

        // Fecha is a DATE the row lacks; saving with it untouched must leave the column reading as
        // an empty string.
        form.acceptButton.performClick();

        assertTrue("the form closes once saved", MapScreen.await(form::isFinishing));
        assertEquals("", column("fecha"));
    }

    @Test
    public void signFieldWithoutItsColumnLeavesTheFormUsable() throws Exception {
        writeProject(true);
        // Firma is a SIGN field whose column the table lacks; the other fields must still save.
        MapScreen.write(new File(appFolder, "values/pozos_RenraNex.xml"), FORM.replace("</fields>",
                "<field><name>Firma</name><type>SIGN</type><persistedField>firma</persistedField></field></fields>"));
        UserFormRenraNexActivity form = openForm();

        ((EditText) page(form).widgets.get("nombre")).setText("Pozo firmado");
        form.acceptButton.performClick();

        assertTrue("the form closes once saved", MapScreen.await(form::isFinishing));
        assertEquals("Pozo firmado", column("nombre"));
    }

    @Test
    public void comboQueryTakesTheValueOfTheComboItNames() throws Exception {
        writeProject(true);
        // Adds two columns and two lookup tables to the same file; the row's provincia is '24'.
        MapScreen.spatialite(new File(appFolder, "data/pozos.sqlite"),
                "ALTER TABLE pozos ADD COLUMN provincia TEXT", "ALTER TABLE pozos ADD COLUMN municipio TEXT",
                "UPDATE pozos SET provincia = '24'",
                "CREATE TABLE provincias (id TEXT, nombre TEXT)",
                "INSERT INTO provincias VALUES ('09', 'Burgos'), ('24', 'León')",
                "CREATE TABLE municipios (id TEXT, nombre TEXT, provincia TEXT)",
                "INSERT INTO municipios VALUES ('1', 'Aranda', '09'), ('2', 'Astorga', '24')");
        // The municipio query uses the provincia combo's value through {$form.provincia}; with
        // '24' only Astorga matches.
        MapScreen.write(new File(appFolder, "values/pozos_RenraNex.xml"), FORM.replace("</fields>",
                combo("Provincia", "provincia", "SELECT id, nombre FROM provincias")
                        + combo("Municipio", "municipio", "SELECT id, nombre FROM municipios WHERE provincia = '{$form.provincia}'")
                        + "</fields>"));
        UserFormRenraNexActivity form = openForm();

        Spinner municipio = (Spinner) page(form).widgets.get("municipio");
        // The list holds an empty entry first, then Astorga, for a count of 2.
        assertEquals("the empty entry and the municipality of León", 2, municipio.getAdapter().getCount());
        assertEquals("Astorga", municipio.getAdapter().getItem(1).toString());
    }

    private static String combo(String name, String column, String query) {
        // A COMBO field whose choices come from the given query run against pozos.sqlite.
        return "<field><name>" + name + "</name><type>COMBO</type><persistedField>" + column + "</persistedField>"
                + "<choicesByQuery><dbFile>pozos.sqlite</dbFile><query>" + query + "</query></choicesByQuery></field>";
    }

    @Test
    public void layerWithoutFormFileClosesTheForm() throws Exception {
        // No values/pozos_RenraNex.xml is written: the form finishes at once and the toast gives
        // the error string plus the file's path.
        writeProject(false);
        DefaultMapActivity map = MapScreen.start();
        UserFormRenraNexActivity form = Robolectric.buildActivity(UserFormRenraNexActivity.class,
                editIntent(map)).setup().get();

        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.errorXMLFormNotfound) + " "
                + new File(appFolder, "values/pozos_RenraNex.xml").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listFieldWithoutItsValuesFileKeepsItsValueInTheEditDialog() throws Exception {
        // The layer is edited in the plain edit dialog; nombre takes its values from a list file
        // that the project lacks.
        writeProject(false);
        // The layer file is written again with EntityEditFinisher, which brings up the edit dialog
        // instead of the form activity, and valuesFromList tying nombre to nombres.
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>demo</id><capas>"
                + ProjectFiles.vectorLayer("pozos", 10, "defaultPoint", "pozos.sqlite", "<selectable>true</selectable>"
                        + "<editable>true</editable><renraNexFinisher>EntityEditFinisher</renraNexFinisher>"
                        + "<valuesFromList>nombre=nombres</valuesFromList>")
                + "</capas></cartocyl>");
        DefaultMapActivity map = MapScreen.start();
        VectorialLayer layer = (VectorialLayer) MapScreen.layer(map, "pozos");
        Filter filter = new Filter();
        filter.setParameter("pk_id", "1");
        BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(map).resolveVectorFeatureDao(layer);
        // The tool is run straight on feature 1, as the selection would run it.
        for (MapTool tool : map.toolManager.tools) {
            if (tool instanceof RenraNexAction) {
                ((RenraNexAction) tool).performAction(layer, new ArrayList<Feature>(dao.search(4326, layer, filter, false)), null);
            }
        }
        // Waits until the dialog has built its field rows; the first row's value view holds
        // nombre.
        assertTrue("the edit dialog shows the fields", MapScreen.await(() -> ShadowDialog.getLatestDialog() != null
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tool_renranex_layout_fields)).getChildCount() > 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nombre = (EditText) ((LinearLayout) dialog.findViewById(R.id.tool_renranex_layout_fields))
                .getChildAt(0).findViewById(R.id.field_layout_value);
        assertEquals("Pozo viejo", nombre.getText().toString());

        // Accepting with the value unchanged must leave the row as it was.
        dialog.findViewById(R.id.tool_renranex_button_accept).performClick();
        assertTrue("saved", MapScreen.await(() -> !dialog.isShowing()));
        assertEquals("Pozo viejo", column("nombre"));
    }

    /** The map started, the feature selected and the edit-form tool run on it; the form loaded. */
    private UserFormRenraNexActivity openForm() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        UserFormRenraNexActivity form = Robolectric.buildActivity(UserFormRenraNexActivity.class,
                editIntent(map)).setup().get();
        // The load is awaited: the container must be visible and the first page must hold a nombre
        // widget; dataSource is tested before page() is called, as page() reads through it.
        assertTrue("the form shows the feature", MapScreen.await(() -> form.containerLayout.getVisibility() == View.VISIBLE
                && form.dataSource != null && page(form) != null && page(form).widgets.get("nombre") != null));
        return form;
    }

    /** Runs the edit-form tool on feature 1 of the layer, as the selection does; its started intent. */
    private static Intent editIntent(DefaultMapActivity map) throws Exception {
        // Feature 1 is fetched by pk_id through the layer's DAO in SRID 4326; exactly one must
        // match.
        VectorialLayer layer = (VectorialLayer) MapScreen.layer(map, "pozos");
        assertNotNull("layer of the project on the map", layer);
        Filter filter = new Filter();
        filter.setParameter("pk_id", "1");
        BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(map).resolveVectorFeatureDao(layer);
        List<Feature> selected = new ArrayList<Feature>(dao.search(4326, layer, filter, false));
        assertEquals(1, selected.size());

        RenraNexAction edit = null;
        // The edit-form tool is the RenraNexAction among the map's tools.
        for (MapTool tool : map.toolManager.tools) {
            if (tool instanceof RenraNexAction) {
                edit = (RenraNexAction) tool;
            }
        }
        // Starts left from the map's own start are cleared, so the next started activity is the
        // one the tool fires.
        MapScreen.skipStartedActivities(map);
        edit.performAction(layer, selected, null);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertNotNull("the finisher opens the form", intent);
        assertEquals(UserFormRenraNexActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static FormFragment page(UserFormRenraNexActivity form) {
        // The form's pages sit in a map on the data source's import helper; key 0 is the first
        // page.
        return (FormFragment) ((Map) form.dataSource.importHelper.c).get(0);
    }

    private String column(String name) {
        // Reads one column of row pk_uid 1 straight from the SpatiaLite file, without going
        // through the app.
        return ProjectFiles.value(new File(appFolder, "data/pozos.sqlite"), "SELECT " + name + " FROM pozos WHERE pk_uid = 1");
    }

    /** A point layer edited with the user form (stock symbology), its SpatiaLite file and its form. */
    private void writeProject(boolean withForm) throws Exception {
        // Layer pozos is marked selectable and editable, with UserFormRenraNexFinisher as its
        // finisher, the one editIntent expects to start the form activity.
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>demo</id><capas>"
                + ProjectFiles.vectorLayer("pozos", 10, "defaultPoint", "pozos.sqlite", "<selectable>true</selectable>"
                        + "<editable>true</editable><renraNexFinisher>UserFormRenraNexFinisher</renraNexFinisher>")
                + "</capas></cartocyl>");
        // One row: nombre 'Pozo viejo', profundidad '12.5', fecha left empty; being the first row,
        // it is the one column reads as pk_uid 1.
        MapScreen.spatialite(new File(appFolder, "data/pozos.sqlite"),
                ProjectFiles.table("pozos", "POINT", "nombre TEXT, profundidad TEXT, fecha TEXT"),
                "INSERT INTO pozos (nombre, profundidad, Geometry) VALUES ('Pozo viejo', '12.5',"
                        + " GeomFromText('POINT(355000 4610000)', 25830))");
        if (withForm) {
            MapScreen.write(new File(appFolder, "values/pozos_RenraNex.xml"), FORM);
        }
    }
}
