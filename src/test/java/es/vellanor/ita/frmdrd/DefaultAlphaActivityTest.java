/*
 * Drives the tables screen end to end under Robolectric. setUp writes a two-table config and a
 * SpatiaLite file, reaches DefaultAlphaActivity through the launcher alias and the loader it
 * starts, and picks Visitas in the drawer, so each test begins from a settled three-row list.
 * Tests act through menu items, drawer row buttons and dialogs. They check the list or table
 * fragment, toasts, started intents, the rewritten crtdrdTables.xml or the database itself. The
 * project files must exist before startTables runs, and listSettled must run between list reloads
 * so that a late page load cannot mix rows into the next list.
 */
package es.vellanor.ita.frmdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jsqlite.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.csvimport.CsvImportDialog;
import app.dialog.DefinitionQueryDialog;
import app.dialog2.DeleteAllDialog;
import app.dialog2.ShareDialog;
import app.entity.FormFragment;
import app.renranex.AlphaTableFragment;
import app.symbology.SymbologyShowDialog;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtdrd.AboutActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.ProjectImportActivity;
import es.vellanor.ita.crtdrd.R;

/**
 * The tables screen, started from its own launcher entry (the alias TablesLauncher of the launcher
 * activity), through the loader it starts; the table is picked in its drawer (TOC) as a user does.
 * The project has two tables of one SpatiaLite file, listed in config/crtdrdTables.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultAlphaActivityTest {

    /**
     * Every table option the tests use is switched on here, and table() puts the same flags into
     * each entry.
     */
    private static final String FLAGS = "<showOnTOC>true</showOnTOC><searchable>true</searchable>"
            + "<exportable>true</exportable><editable>true</editable><canCreate>true</canCreate>"
            + "<canDeleteAll>true</canDeleteAll><layerRemovable>true</layerRemovable><deletable>true</deletable>";

    /**
     * Used as both the opening and the closing element name of the data source inside <origenes>,
     * so it has to stay a valid XML name.
     */
    private static final String SOURCE = "es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor";

    /**
     * Written as values/visitas_RenraNex.xml. Its two TEXT fields, Paraje then Cultivo, are why
     * the add test expects two field rows and why the row-tap test finds a cultivo widget.
     */
    private static final String FORM = "<form><name>Visita</name><tabs><tab><name>Datos</name><fields>"
            + "<field><name>Paraje</name><type>TEXT</type><persistedField>paraje</persistedField></field>"
            + "<field><name>Cultivo</name><type>TEXT</type><persistedField>cultivo</persistedField></field>"
            + "</fields></tab></tabs></form>";

    /**
     * Root returned by prepareStorage; config/, data/ and values/ paths are all resolved against
     * it.
     */
    private File appFolder;
    /**
     * Rebuilt by setUp for each test, already showing Visitas.
     */
    private DefaultAlphaActivity alpha;

    @Before
    public void setUp() throws Exception {
        appFolder = MapScreen.prepareStorage();
        // Only visitas gets label expressions, so its list rows show paraje as label and cultivo
        // as secondary label.
        MapScreen.write(new File(appFolder, "config/crtdrdTables.xml"), "<cartocyl><tablas>"
                + table("visitas", "Visitas", "<labelExpression>paraje</labelExpression>"
                        + "<labelSecondaryExpression>cultivo</labelSecondaryExpression>")
                + table("muestras", "Muestras", "")
                + "</tablas></cartocyl>");
        // AUTOINCREMENT hands out pk_uid 1, 2, 3 in insert order; tests rely on these ids (El Soto
        // is 2, Los Llanos is 3). muestras starts with one row, pk_uid 1.
        MapScreen.spatialite(new File(appFolder, "data/campo.sqlite"),
                "CREATE TABLE visitas (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, paraje TEXT, cultivo TEXT, c_uuid TEXT)",
                "INSERT INTO visitas (paraje, cultivo) VALUES ('La Vega', 'trigo')",
                "INSERT INTO visitas (paraje, cultivo) VALUES ('El Soto', 'cebada')",
                "INSERT INTO visitas (paraje, cultivo) VALUES ('Los Llanos', 'trigo')",
                "CREATE TABLE muestras (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT)",
                "INSERT INTO muestras (codigo) VALUES ('M-1')");
        MapScreen.write(new File(appFolder, "values/visitas_RenraNex.xml"), FORM);
        // The first settle lets the screen's initial load end before the drawer click starts a new
        // one.
        alpha = startTables();
        listSettled();
        // Selecting a table means clicking the first row layout of its drawer entry, as a user
        // taps the table name.
        tocRow("Visitas").findViewById(R.id.alphatoc_item_layout_row1).performClick();
        assertTrue("the list shows the rows of the table",
                MapScreen.await(() -> alpha.listFragment.items.size() == 3));
        // Settled again so that a test that reloads the list does not race the Visitas page load.
        listSettled();
    }

    @After
    public void tearDown() {
        // startTables also resets before building the screens, so no state leaks into the next
        // test either way.
        MapScreen.reset();
    }

    @Test
    public void launcherEntryOpensTheScreenWithTheProjectTables() throws Exception {
        // Sorted because the drawer order is not fixed here; the move and save tests read the
        // order at run time instead.
        assertEquals(List.of("Muestras", "Visitas"), List.of(name(0), name(1)).stream().sorted().toList());
        assertEquals("Visitas", alpha.getActionBar().getTitle());
        // List positions follow pk_uid order: 0 La Vega, 1 El Soto, 2 Los Llanos.
        assertEquals("La Vega", label(0));
        assertEquals("trigo", ((Entity) alpha.listFragment.items.get(0)).getSecondaryLabel().getTexto());
        assertEquals("Los Llanos", label(2));
    }

    @Test
    public void listLoadsTheNextPageAtItsEnd() throws Exception {
        Database database = new Database();
        // The open mode 2 is passed as the other tests that write to this file pass it.
        database.open(new File(appFolder, "data/campo.sqlite").getAbsolutePath(), 2);
        // The recursive CTE counts i from 2 to 300, adding M-2 to M-300 (299 rows), so muestras
        // holds pk_uid 1 to 300.
        database.exec("WITH RECURSIVE n(i) AS (SELECT 2 UNION ALL SELECT i + 1 FROM n WHERE i < 300)"
                + " INSERT INTO muestras (codigo) SELECT 'M-' || i FROM n", null);
        // The deletion removes ten keys, leaving 290 rows: 1 to 9, then 20 to 300.
        database.exec("DELETE FROM muestras WHERE pk_uid BETWEEN 10 AND 19", null);
        database.close();
        tocRow("Muestras").findViewById(R.id.alphatoc_item_layout_row1).performClick();
        // A page holds 200 rows: keys 1 to 9 (9 rows) plus 20 to 210 (191 rows), so the last key
        // shown is 210.
        assertTrue("first page", MapScreen.await(() -> alpha.listFragment.items.size() == 200));
        // Moving to the last position reaches the list's end, which asks for the next page.
        alpha.listFragment.listView.setSelection(199);
        // The next page starts after the key of the last row shown (210), whatever gaps lie before.
        assertTrue("second page", MapScreen.await(() -> alpha.listFragment.items.size() == 290));
        // The second page holds keys 211 to 300, 90 rows, for 290 in all.
        assertEquals("211", ((Entity) alpha.listFragment.items.get(200)).getId());
        assertEquals("300", ((Entity) alpha.listFragment.items.get(289)).getId());
    }

    @Test
    public void tableViewSearchesAndSortsByColumn() throws Exception {
        // Switches from the list to the table view, whose fragment the test then reads directly.
        shadowOf(alpha).clickMenuItem(R.id.action_changeview);
        AlphaTableFragment table = alpha.tableFragment;
        // items holds one header view per column (pk_uid, paraje, cultivo, c_uuid, hence 4), and
        // filteredItems holds the row entities.
        assertTrue("rows of the table view", MapScreen.await(() -> table.filteredItems.size() == 3
                && table.items.size() == 4));

        View cultivo = header(table, "cultivo");
        ((EditText) cultivo.findViewById(R.id.aslistitem_header_filter_text)).setText("tri");
        assertTrue("rows whose cultivo starts with the text", MapScreen.await(() -> ids(table).equals(List.of("1", "3"))));

        View paraje = header(table, "paraje");
        // After two clicks on the order button, the filtered rows run by paraje descending: Los
        // Llanos (3) before La Vega (1).
        paraje.findViewById(R.id.aslistitem_header_filter_order).performClick();
        paraje.findViewById(R.id.aslistitem_header_filter_order).performClick();
        assertTrue("sorted by paraje, descending, search kept",
                MapScreen.await(() -> ids(table).equals(List.of("3", "1"))));
    }

    @Test
    public void addCreatesARowAndOpensItsEditDialog() throws Exception {
        shadowOf(alpha).clickMenuItem(R.id.action_add);
        // The new row is written at once, before any field is filled in, and gets pk_uid 4.
        assertTrue("new row", MapScreen.await(() -> count("visitas") == 4));
        // The dialog has one child view per FORM field, hence 2.
        assertTrue("its edit dialog", MapScreen.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tool_renranex_layout_fields) != null
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tool_renranex_layout_fields)).getChildCount() == 2));
        // Nothing in this test writes c_uuid, so a non-null value shows that the insert path
        // filled it.
        assertTrue("c_uuid set by the DAO", value("SELECT c_uuid FROM visitas WHERE pk_uid = 4") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Child 0 is Paraje, the first field in FORM.
        EditText paraje = (EditText) ((LinearLayout) dialog.findViewById(R.id.tool_renranex_layout_fields))
                .getChildAt(0).findViewById(R.id.field_layout_value);
        paraje.setText("El Pinar");
        dialog.findViewById(R.id.tool_renranex_button_accept).performClick();
        // Polled because the save after accept is not awaited anywhere else.
        assertTrue(MapScreen.await(() -> "El Pinar".equals(value("SELECT paraje FROM visitas WHERE pk_uid = 4"))));
    }

    @Test
    public void showPendingSaysTheTablesHaveNoPendingField() {
        shadowOf(alpha).clickMenuItem(R.id.action_showpending);
        // Neither table created in setUp has a b_insp column; the next test adds one and gets a
        // different outcome.
        assertEquals(alpha.getString(R.string.showpending_nofield), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showPendingListsTheRowsNotInspectedThenAllAgain() throws Exception {
        Database database = new Database();
        database.open(new File(appFolder, "data/campo.sqlite").getAbsolutePath(), 2);
        // The existing row M-1 gets NULL in the new column and the inserted M-2 gets 1, so of 2
        // rows only pk_uid 1 is pending.
        database.exec("ALTER TABLE muestras ADD COLUMN b_insp INTEGER", null);
        database.exec("INSERT INTO muestras (codigo, b_insp) VALUES ('M-2', 1)", null);
        database.close();
        // Reselected so the screen reads muestras again with the new column.
        tocRow("Muestras").findViewById(R.id.alphatoc_item_layout_row1).performClick();
        assertTrue(MapScreen.await(() -> alpha.listFragment.items.size() == 2));
        listSettled();

        // Menu titles are read before and after the toggle, since the item's title changes with
        // the mode.
        assertEquals(alpha.getString(R.string.action_showpending), pendingItemTitle());
        shadowOf(alpha).clickMenuItem(R.id.action_showpending);
        assertEquals(alpha.getString(R.string.showpending_enable), ShadowToast.getTextOfLatestToast());
        assertEquals(alpha.getString(R.string.action_showall), pendingItemTitle());
        assertTrue("only the row not inspected", MapScreen.await(() -> alpha.listFragment.items.size() == 1));
        assertEquals("1", ((Entity) alpha.listFragment.items.get(0)).getId());
        // The list's page loads of the filtered query end before the user goes back.
        listSettled();

        // The second press turns the filter off and brings both rows back.
        shadowOf(alpha).clickMenuItem(R.id.action_showpending);
        assertEquals(alpha.getString(R.string.showpending_disable), ShadowToast.getTextOfLatestToast());
        assertTrue("all rows", MapScreen.await(() -> alpha.listFragment.items.size() == 2));
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        shadowOf(alpha).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(alpha).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeTakesTheTableOutOfTheScreenAndSaveKeepsItOut() throws Exception {
        // The remove button asks for confirmation before the table goes.
        tocRow("Muestras").findViewById(R.id.alphatoc_item_tabledelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the confirm button posts, so the checks below see its result.
        shadowOf(Looper.getMainLooper()).idle();
        // The file already lacks muestras before save is pressed, so removal writes the file
        // itself.
        assertFalse(tablesFile().contains("muestras"));
        // Count 2 means one table row plus the save footer, which is always the adapter's last
        // position.
        assertEquals("only the other table listed", 2, toc().getAdapter().getCount());
        assertEquals("Visitas", name(0));

        // Saving afterwards must not bring the removed table back.
        tocFooter().findViewById(R.id.toc_saveTOCitem_savebutton).performClick();
        assertEquals(alpha.getString(R.string.toc_successfully_save), ShadowToast.getTextOfLatestToast());
        String xml = tablesFile();
        assertFalse(xml, xml.contains("muestras"));
        assertTrue(xml, xml.contains("visitas"));
    }

    @Test
    public void upAndDownMoveTheTableInTheList() throws Exception {
        // Names are read by position because the starting order is not fixed; the up button puts
        // second first, and down puts it back.
        String first = name(0);
        String second = name(1);
        tocRow(second).findViewById(R.id.alphatoc_item_upentity).performClick();
        assertTrue(MapScreen.await(() -> second.equals(name(0))));
        tocRow(second).findViewById(R.id.alphatoc_item_downentity).performClick();
        assertTrue(MapScreen.await(() -> first.equals(name(0))));
    }

    @Test
    public void saveWritesTheTablesFile() throws Exception {
        String second = name(1);
        tocRow(second).findViewById(R.id.alphatoc_item_upentity).performClick();
        tocFooter().findViewById(R.id.toc_saveTOCitem_savebutton).performClick();
        assertEquals(alpha.getString(R.string.toc_successfully_save), ShadowToast.getTextOfLatestToast());
        String xml = tablesFile();
        // Each entry begins with <string> and the table id, so comparing the positions of these
        // markers checks the saved order.
        String firstId = second.equals("Visitas") ? "visitas" : "muestras";
        String secondId = second.equals("Visitas") ? "muestras" : "visitas";
        assertTrue(xml, xml.indexOf("<string>" + firstId) < xml.indexOf("<string>" + secondId));
    }

    @Test
    public void symbologyIconShowsTheSymbologyDialog() {
        tocRow("Visitas").findViewById(R.id.alphatoc_item_icon).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SymbologyShowDialog);
    }

    @Test
    public void definitionQueryFiltersTheListAndIsSaved() throws Exception {
        tocRow("Visitas").findViewById(R.id.alphatoc_item_tablefilter).performClick();
        DefinitionQueryDialog dialog = (DefinitionQueryDialog) ShadowDialog.getLatestDialog();
        // A SQL condition on the table's own columns becomes the table's filter.
        dialog.textInput.setText("cultivo = 'trigo'");
        dialog.acceptButton.performClick();
        // Only rows 1 and 3 have trigo, so Los Llanos moves to position 1.
        assertTrue(MapScreen.await(() -> alpha.listFragment.items.size() == 2));
        assertEquals("Los Llanos", label(1));
        // The condition is stored in the config with its quotes escaped as &apos;.
        assertTrue(tablesFile().contains("cultivo = &apos;trigo&apos;"));
    }

    @Test
    public void shareAsSqliteSendsTheDatabaseFile() throws Exception {
        tocRow("Visitas").findViewById(R.id.alphatoc_item_tableshare).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // Spinner position 1 is SQLITE; exportFormat changes through the spinner's listener, hence
        // the poll.
        dialog.formatSpinner.setSelection(1);
        assertTrue(MapScreen.await(() -> "SQLITE".equals(dialog.exportFormat)));
        dialog.acceptButton.performClick();
        // Accepting leads to a confirmation alert whose positive button starts the share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(alpha).getNextStartedActivity();
        // The started activity is a chooser; the ACTION_SEND intent is carried in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // An SQLITE share sends the project's database file itself, not an export.
        assertTrue(stream.toString(), stream.toString().endsWith("campo.sqlite"));
    }

    @Test
    public void shareAsCsvSendsAFileOfTheRows() throws Exception {
        tocRow("Visitas").findViewById(R.id.alphatoc_item_tableshare).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // CSV is the format selected when the dialog opens.
        assertTrue(MapScreen.await(() -> "CSV".equals(dialog.exportFormat)));
        dialog.acceptButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled rather than idled, since the CSV share is not started by the confirm click alone.
        assertTrue("shared", MapScreen.await(() -> shadowOf(alpha).peekNextStartedActivity() != null));
        Intent send = shadowOf(alpha).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is the table id, an underscore and 14 digits.
        assertTrue(stream.toString(), stream.getLastPathSegment().matches("visitas_\\d{14}\\.csv"));
        String csv;
        try (InputStream in = alpha.getContentResolver().openInputStream(stream)) {
            csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String[] lines = csv.split("\n");
        // One header line plus the 3 rows, with ; between values.
        assertEquals(csv, 4, lines.length);
        assertTrue(csv, lines[0].startsWith("pk_uid;paraje;cultivo;"));
        // lines[2] is the second data row, pk_uid 2.
        assertTrue(csv, lines[2].startsWith("2;El Soto;cebada;"));
        assertTrue(MapScreen.await(() -> !dialog.isShowing()));
    }

    @Test
    public void importCsvAddsTheRowsOfTheFile() throws Exception {
        // The CSV sits beside the app folder, in descargas.
        File csv = new File(appFolder.getParentFile(), "descargas/visitas.csv");
        MapScreen.write(csv, "paraje;cultivo\nLa Dehesa;girasol\nEl Prado;alfalfa\n");
        tocRow("Visitas").findViewById(R.id.alphatoc_item_tableimport).performClick();
        // Item 0 of the import chooser starts a picker for result; its answer below hands over the
        // file Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(alpha).getNextStartedActivityForResult().intent;
        shadowOf(alpha).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        CsvImportDialog dialog = (CsvImportDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        // 3 existing rows plus the 2 from the file give 5.
        assertTrue(MapScreen.await(() -> count("visitas") == 5));
        assertEquals("girasol", value("SELECT cultivo FROM visitas WHERE paraje = 'La Dehesa'"));
    }

    @Test
    public void deleteAllEmptiesTheTable() throws Exception {
        tocRow("Visitas").findViewById(R.id.alphatoc_item_tablerecycle).performClick();
        DeleteAllDialog dialog = (DeleteAllDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        assertTrue(MapScreen.await(() -> !dialog.isShowing()));
        assertEquals(alpha.getString(R.string.successfully_delete), ShadowToast.getTextOfLatestToast());
        // Only the chosen table is emptied; muestras keeps its row.
        assertEquals(0, count("visitas"));
        assertEquals(1, count("muestras"));
    }

    @Test
    public void tappingARowOpensItsFormWhichSavesTheChange() throws Exception {
        ListView list = alpha.listFragment.listView;
        // Position 1 is El Soto, pk_uid 2, whose cultivo is cebada.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.alpha_listitem_layout).performClick();
        Intent open = shadowOf(alpha).getNextStartedActivity();
        assertEquals(UserFormRenraNexActivity.class.getName(), open.getComponent().getClassName());
        // The started form is built from the very intent the list sent, so it opens the same row.
        UserFormRenraNexActivity form = Robolectric.buildActivity(UserFormRenraNexActivity.class, open).setup().get();
        assertTrue("the form shows the row", MapScreen.await(() -> form.containerLayout.getVisibility() == View.VISIBLE
                && page(form) != null && page(form).widgets.get("cultivo") != null));
        EditText cultivo = (EditText) page(form).widgets.get("cultivo");
        assertEquals("cebada", cultivo.getText().toString());
        cultivo.setText("centeno");
        form.acceptButton.performClick();
        assertTrue("the form closes once saved", MapScreen.await(form::isFinishing));
        // pk_uid 2 now holds the edited value, so saving updates the row in place.
        assertEquals("centeno", value("SELECT cultivo FROM visitas WHERE pk_uid = 2"));
    }

    /** The tables screen's launcher entry, then the loader it starts, then the screen the loader starts. */
    /**
     * The list has drawn what it holds and the load of the page after it has ended: a load still
     * running when the list starts over would add its rows to the new list.
     */
    private static void listSettled() throws InterruptedException {
        // idleFor moves the main looper's clock forward 100 ms, so delayed posts also run, not
        // only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MapScreen.settle();
    }

    private static DefaultAlphaActivity startTables() throws InterruptedException {
        MapScreen.reset();
        // Of the launcher entries found, the last one with a targetActivity, that is an alias, is
        // kept.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo entry = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            if (info.activityInfo.targetActivity != null) {
                entry = info;
            }
        }
        assertNotNull("the tables screen's launcher entry", entry);
        launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        // The launcher is built with the alias intent, and is expected to start the loader rather
        // than show its own screen.
        ProjectImportActivity launcher = Robolectric.buildActivity(ProjectImportActivity.class, launch).setup().get();
        Intent toLoader = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DefaultAlphaLoaderActivity.class.getName(), toLoader.getComponent().getClassName());
        DefaultAlphaLoaderActivity loader = Robolectric.buildActivity(DefaultAlphaLoaderActivity.class, toLoader).setup().get();
        // A one-slot array lets the polled lambda hand back the intent it found.
        Intent[] toTables = new Intent[1];
        assertTrue("the loader starts the tables screen",
                MapScreen.await(() -> (toTables[0] = shadowOf(loader).getNextStartedActivity()) != null));
        assertEquals(DefaultAlphaActivity.class.getName(), toTables[0].getComponent().getClassName());
        return Robolectric.buildActivity(DefaultAlphaActivity.class, toTables[0]).setup().get();
    }

    private static String table(String id, String name, String extra) {
        // Builds one map entry keyed by the table id. For example, table("muestras", "Muestras",
        // "") yields a tabla named Muestras, reading dataTable muestras from campo.sqlite.
        return "<entry><string>" + id + "</string><tabla><id>" + id + "</id><nombre>" + name + "</nombre>"
                + FLAGS + extra + "<origenes><" + SOURCE + "><id>" + id + "</id><dbURL>campo.sqlite</dbURL>"
                + "<dataTable>" + id + "</dataTable></" + SOURCE + "></origenes></tabla></entry>";
    }

    private ListView toc() {
        return (ListView) alpha.findViewById(R.id.left_drawer);
    }

    /** The TOC row of the table, as the drawer's adapter builds it. */
    private View tocRow(String name) {
        ListView toc = toc();
        // The loop stops before the last position, the save footer; views come fresh from the
        // adapter, so clicks reach the listeners bound for that position.
        for (int i = 0; i < toc.getAdapter().getCount() - 1; i++) {
            View row = toc.getAdapter().getView(i, null, toc);
            if (name.equals(((TextView) row.findViewById(R.id.alphatoc_item_tablename)).getText().toString())) {
                return row;
            }
        }
        // A table missing from the drawer fails the test with its name.
        throw new AssertionError("no TOC row for " + name);
    }

    private View tocFooter() {
        ListView toc = toc();
        return toc.getAdapter().getView(toc.getAdapter().getCount() - 1, null, toc);
    }

    private String name(int position) {
        ListView toc = toc();
        View row = toc.getAdapter().getView(position, null, toc);
        return ((TextView) row.findViewById(R.id.alphatoc_item_tablename)).getText().toString();
    }

    private String label(int position) {
        return ((Entity) alpha.listFragment.items.get(position)).getLabel().getTexto();
    }

    private static View header(AlphaTableFragment table, String column) {
        for (Object view : table.items) {
            TextView name = ((View) view).findViewById(R.id.aslistitem_header_textview);
            if (column.equals(name.getText().toString())) {
                return (View) view;
            }
        }
        throw new AssertionError("no column " + column);
    }

    /** The title that the action bar's pending item shows now. */
    private String pendingItemTitle() {
        // A fresh menu is built each time so the title reflects the screen's current mode, not a
        // menu created earlier.
        Menu menu = new RoboMenu(alpha);
        alpha.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_showpending).getTitle().toString();
    }

    private static List<String> ids(AlphaTableFragment table) {
        // Keeps the filtered rows' ids in display order, so a comparison checks both search and
        // sort.
        List<String> ids = new ArrayList<String>();
        for (Object row : table.filteredItems) {
            ids.add(((Entity) row).getId());
        }
        return ids;
    }

    private static FormFragment page(UserFormRenraNexActivity form) {
        // Returns null until the form's dataSource exists, so the await in the row-tap test can
        // poll before the form has loaded.
        return form.dataSource == null ? null : (FormFragment) ((Map) form.dataSource.importHelper.c).get(0);
    }

    private String tablesFile() throws Exception {
        // Read again on each call, so it sees the latest write by the screen.
        return new String(Files.readAllBytes(new File(appFolder, "config/crtdrdTables.xml").toPath()),
                StandardCharsets.UTF_8);
    }

    private int count(String table) {
        // Counts and values come straight from the database file, independent of what the screen
        // shows.
        return ProjectFiles.count(new File(appFolder, "data/campo.sqlite"), table);
    }

    private String value(String sql) {
        return ProjectFiles.value(new File(appFolder, "data/campo.sqlite"), sql);
    }
}
