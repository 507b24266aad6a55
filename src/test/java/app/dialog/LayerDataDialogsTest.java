/*
 * Drives the per-layer data dialogs of the map screen under Robolectric against a real SpatiaLite
 * file. Each test writes a project with one editable polygon layer backed by data/campo.sqlite,
 * which holds two parcels. It then starts the map activity, clicks one icon in the layer's row,
 * works the dialog that opens, and checks the result in the layer model, the project XML, a shared
 * file or the database. Setup files must be written before start(), because the activity reads
 * them when it launches. File-picker and share intents are answered or inspected through the
 * activity's shadow.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.csvimport.CsvImportDialog;
import app.csvimport.RecfeImportDialog;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * The data dialogs of a vector layer, opened from the icons of its row in the layer list:
 * definition query, share, CSV and RECFE import, sanitize and delete all.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerDataDialogsTest {

    /**
     * Storage root returned by MapScreen.prepareStorage. Project files and the data, values,
     * config and temp folders are resolved under it, while the files to import go in a sibling
     * descargas folder.
     */
    private File appFolder;
    /**
     * The layer's SpatiaLite file, queried directly through value() to check what the dialogs
     * wrote.
     */
    private File db;
    /**
     * The running activity, set only by start(). The helpers below read its layer panel and map
     * fragment, so they need start() to have run first.
     */
    private DefaultMapActivity map;

    @Before
    public void writeProject() throws Exception {
        appFolder = MapScreen.prepareStorage();
        // The extra XML turns on selectable, editable, searchable, canSanitize, canDeleteAll and
        // canCreate for the layer. The tests below open the sanitize and delete-all dialogs from
        // its row.
        ProjectFiles.writeProject(appFolder, ProjectFiles.NO_SYMBOLOGIES, ProjectFiles.vectorLayer("parcelas", 30,
                "defaultPolygon", "campo.sqlite", "<selectable>true</selectable><editable>true</editable><searchable>true</searchable>"
                + "<canSanitize>true</canSanitize><canDeleteAll>true</canDeleteAll><canCreate>true</canCreate>"));
        // The same file the project names as the layer's source, so the rows inserted here are the
        // layer's features.
        db = new File(appFolder, "data/campo.sqlite");
        // Two parcels; the second has a repeated vertex.
        MapScreen.spatialite(db,
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT, cultivo TEXT, c_refrec TEXT"),
                "INSERT INTO parcelas (nombre, cultivo, Geometry) VALUES ('norte', 'trigo', MultiPolygonFromText("
                        + "'MULTIPOLYGON(((400000 4500000, 400100 4500000, 400100 4500100, 400000 4500100, 400000 4500000)))', 25830))",
                "INSERT INTO parcelas (nombre, cultivo, Geometry) VALUES ('sur', 'cebada', MultiPolygonFromText("
                        + "'MULTIPOLYGON(((400000 4499000, 400100 4499000, 400100 4499000, 400100 4499100, 400000 4499100, 400000 4499000)))', 25830))");
    }

    @After
    public void reset() {
        // Clears the state MapScreen keeps between tests, so the next test writes its project and
        // starts its activity afresh.
        MapScreen.reset();
    }

    /**
     * Launches the map activity on the project written in writeProject. Tests call it only after
     * writing any extra files (presets, sigpac config, import sources), because the activity reads
     * them at launch.
     */
    private void start() throws Exception {
        map = MapScreen.start();
        // The login screen the start asks for.
        MapScreen.skipStartedActivities(map);
    }

    /** Clicks an icon of the layer's row in the layer list. */
    private void clickRowIcon(String layerId, int iconId) {
        // Rows come from the adapter of the layer panel's list. Each item is a Layer, matched by
        // its id.
        ListView list = (ListView) map.layerPanel.segmentA;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (layerId.equals(((Layer) adapter.getItem(i)).getId())) {
                // Builds a fresh row view for the matching item and clicks the icon in it, so the
                // click goes through the listener the adapter attaches to that row.
                adapter.getView(i, null, list).findViewById(iconId).performClick();
                return;
            }
        }
        // Fails the test when the layer has no row, instead of silently clicking nothing.
        throw new AssertionError("no row for " + layerId);
    }

    private VectorialLayer layer() {
        // Reads the layer back from the map fragment's configuration, so assertions see the
        // in-memory model the dialogs changed rather than the project file.
        return (VectorialLayer) map.mapFragment.getLayerConfiguration().getLayers().get("parcelas");
    }

    private String value(String sql) {
        // Runs a single-value SQL query on campo.sqlite and returns it as text, which is why
        // counts are compared as strings such as "3".
        return ProjectFiles.value(db, sql);
    }

    /** Answers the file chooser the import menu opened with the file. */
    private void pickFile(File file) {
        // Takes the pending start-for-result the import menu issued. It must be a GET_CONTENT
        // picker, and it is answered with RESULT_OK and a file Uri so the import dialog opens on
        // that file.
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void definitionQueryFromThePresetsFiltersTheLayerAndIsKept() throws Exception {
        // Presets file for the layer, one label=query per line. The spinner therefore offers Trigo
        // at position 1 and Cebada at position 2, after its heading.
        MapScreen.write(new File(appFolder, "values/parcelasDefinitionQueries.properties"),
                "Trigo=cultivo = 'trigo'\nCebada=cultivo = 'cebada'\n");
        start();
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layerfilter);
        // The latest dialog shown is the one the filter icon opened. With no query applied yet,
        // its history button is hidden.
        DefinitionQueryDialog dialog = (DefinitionQueryDialog) ShadowDialog.getLatestDialog();
        assertEquals("no history yet", View.GONE, dialog.historyButton.getVisibility());
        Spinner presets = dialog.findViewById(R.id.dialog_definitionquery_predefined);
        // Item 0 is the heading of the presets.
        presets.setSelection(2);
        // Selecting a preset fills the text field after the selection is handled, so the test
        // waits for the Cebada query before accepting.
        assertTrue(MapScreen.await(() -> "cultivo = 'cebada'".equals(dialog.textInput.getText().toString())));
        dialog.acceptButton.performClick();

        // Accepting sets the query on the in-memory layer and writes it to
        // config/crtdrdLayers.xml, where the single quotes appear escaped as &apos;.
        assertEquals("cultivo = 'cebada'", layer().getDefinitionQuery());
        assertTrue("kept in the project", new String(Files.readAllBytes(new File(appFolder, "config/crtdrdLayers.xml").toPath()),
                StandardCharsets.UTF_8).contains("cultivo = &apos;cebada&apos;"));
        // The next time the query is offered from the history.
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layerfilter);
        DefinitionQueryDialog again = (DefinitionQueryDialog) ShadowDialog.getLatestDialog();
        // The accepted query now counts as history, so the button shows and its list offers that
        // query as the first item.
        assertEquals(View.VISIBLE, again.historyButton.getVisibility());
        again.historyButton.performClick();
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("cultivo = 'cebada'", shadowOf(history).getItems()[0].toString());
    }

    @Test
    public void layerIsSharedAsKml() throws Exception {
        start();
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layershare);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the format spinner is KML. The choice reaches exportFormat through the
        // spinner's listener, hence the wait.
        dialog.formatSpinner.setSelection(1);
        assertTrue(MapScreen.await(() -> "KML".equals(dialog.exportFormat)));
        dialog.acceptButton.performClick();
        // Accept asks for confirmation in an alert, and its positive button goes on with the
        // share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The share ends by starting a chooser activity, and the test waits for it before reading
        // the intent.
        assertTrue("shared", MapScreen.await(() -> shadowOf(map).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared file name is the layer id, an underscore, 14 digits and the format in
        // capitals.
        assertTrue(stream.toString(), stream.getLastPathSegment().matches("parcelas_\\d{14}\\.KML"));
        String kml;
        try (InputStream in = map.getContentResolver().openInputStream(stream)) {
            kml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Splitting with limit -1 keeps trailing parts, so the number of pieces minus one counts
        // the Placemark tags: one per parcel, 2.
        assertEquals(2, kml.split("<Placemark>", -1).length - 1);
        // In WGS84: longitude,latitude near (-4.18, 40.64).
        assertTrue(kml, kml.contains("-4.18"));
        // The dialog closes itself once the share is done.
        assertTrue(MapScreen.await(() -> !dialog.isShowing()));
    }

    @Test
    public void csvFileIsImportedThroughItsDialog() throws Exception {
        // The source file sits outside the app folder, in the sibling descargas folder. Its single
        // data row is a triangle for a new parcel named este.
        File csv = new File(appFolder.getParentFile(), "descargas/nuevas.csv");
        MapScreen.write(csv, "nombre;cultivo;geometry\n"
                + "este;maiz;MULTIPOLYGON (((400200 4500000, 400300 4500000, 400300 4500100, 400200 4500000)))\n");
        start();
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layerimport);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // RECFE first (polygon layer), then CSV.
        assertEquals(map.getString(R.string.importcsvfile), shadowOf(chooser).getItems()[1].toString());
        // Item 1 is CSV import, which opens the file picker answered on the next line.
        shadowOf(chooser).clickOnItem(1);
        pickFile(csv);
        CsvImportDialog dialog = (CsvImportDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();

        // The stats dialog appears only when the import ends, and its imported text begins with
        // the count.
        assertTrue("imported", MapScreen.await(() -> dialog.statsDialog != null));
        TextView imported = dialog.statsDialog.findViewById(R.id.dialog_csvimportstats_importedtext);
        assertTrue(imported.getText().toString(), imported.getText().toString().startsWith("1 "));
        assertEquals("maiz", value("SELECT cultivo FROM parcelas WHERE nombre = 'este'"));
        // The two seeded parcels plus the one imported row make 3.
        assertEquals("3", value("SELECT COUNT(*) FROM parcelas"));
        // The import also writes a stats file named after the source into temp, and exactly one is
        // expected.
        assertTrue("stats saved", new File(appFolder, "temp").list((dir, name) -> name.startsWith("nuevas.csv_stats_")).length == 1);
    }

    @Test
    public void recfeFileImportsTheSigpacRecintos() throws Exception {
        // A SIGPAC database in the data folder, named by the project's sigpac.properties.
        String[] tables = {"parcelas_sigpac", "poligonos", "agrzona", "municipios", "provincias", "nucleos"};
        // Every DB_ key points to sigpac.sqlite. Apart from recintos, the named tables are created
        // with just an id column.
        StringBuilder properties = new StringBuilder("DB_RECINTOS=sigpac.sqlite\nTABLE_RECINTOS=recintos\n"
                + "DB_PARCELAS=sigpac.sqlite\nTABLE_PARCELAS=parcelas_sigpac\nDB_POLIGONOS=sigpac.sqlite\nTABLE_POLIGONOS=poligonos\n"
                + "DB_AGREGADOS=sigpac.sqlite\nTABLE_AGREGADOS=agrzona\nTABLE_ZONAS=agrzona\n"
                + "DB_MUNICIPIOS=sigpac.sqlite\nTABLE_MUNICIPIOS=municipios\nDB_PROVINCIAS=sigpac.sqlite\nTABLE_PROVINCIAS=provincias\n"
                + "DB_NUCLEOS=sigpac.sqlite\nTABLE_NUCLEOS=nucleos\n");
        MapScreen.write(new File(appFolder, "config/sigpac.properties"), properties.toString());
        // Room for one CREATE per auxiliary table plus four statements for recintos: the table,
        // its geometry column and two rows.
        String[] statements = new String[tables.length + 4];
        for (int i = 0; i < tables.length; i++) {
            statements[i] = "CREATE TABLE " + tables[i] + " (id INTEGER)";
        }
        statements[tables.length] = "CREATE TABLE recintos (pk_uid INTEGER PRIMARY KEY, c_provincia INTEGER, c_municipio INTEGER,"
                + " c_agregado INTEGER, c_zona INTEGER, c_poligono INTEGER, c_parcela INTEGER, c_recinto INTEGER, c_refrec TEXT)";
        statements[tables.length + 1] = "SELECT AddGeometryColumn('recintos', 'geometry', 25830, 'MULTIPOLYGON', 'XY')";
        // Recinto 1 matches the first line of the RECFE file. Recinto 2 is named by no line, so it
        // must not be imported.
        statements[tables.length + 2] = "INSERT INTO recintos VALUES (1, 47, 186, 0, 0, 5, 120, 3, '47:186:0:0:5:120:3', MultiPolygonFromText("
                + "'MULTIPOLYGON(((401000 4500000, 401050 4500000, 401050 4500050, 401000 4500000)))', 25830))";
        statements[tables.length + 3] = "INSERT INTO recintos VALUES (2, 47, 186, 0, 0, 5, 121, 1, '47:186:0:0:5:121:1', MultiPolygonFromText("
                + "'MULTIPOLYGON(((402000 4500000, 402050 4500000, 402050 4500050, 402000 4500000)))', 25830))";
        MapScreen.spatialite(new File(appFolder, "data/sigpac.sqlite"), statements);
        File recfe = new File(appFolder.getParentFile(), "descargas/recfe.csv");
        // Each line holds the seven code fields in the order of the recintos columns, from
        // c_provincia to c_recinto. The second line names polygon 9, parcel 999 and recinto 9,
        // which the database lacks.
        MapScreen.write(recfe, "47;186;0;0;5;120;3\n47;186;0;0;9;999;9\n");
        start();

        clickRowIcon("parcelas", R.id.toc_vectorialitem_layerimport);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // For this polygon layer the import menu lists RECFE first.
        assertEquals(map.getString(R.string.importrecfefile), shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);
        pickFile(recfe);
        RecfeImportDialog dialog = (RecfeImportDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();

        // When the import ends the stats alert appears: 1 imported (recinto 1) and 1 not found
        // (the second line).
        assertTrue("imported", MapScreen.await(() -> dialog.alertDialog != null));
        assertTrue(((TextView) dialog.alertDialog.findViewById(R.id.dialog_recfeimportstats_importedtext)).getText().toString().startsWith("1 "));
        assertTrue(((TextView) dialog.alertDialog.findViewById(R.id.dialog_recfeimportstats_notfoundtext)).getText().toString().startsWith("1 "));
        // Rows with keys past the two seeded parcels are taken as the imported ones. The recinto's
        // c_refrec is copied into the layer's column.
        assertEquals("47:186:0:0:5:120:3", value("SELECT c_refrec FROM parcelas WHERE pk_uid > 2"));
        assertEquals("1", value("SELECT COUNT(*) FROM parcelas WHERE pk_uid > 2"));
        // The imported triangle has two legs of 50 m, so its area is 50 × 50 / 2 = 1250 m2.
        assertEquals("1250", value("SELECT CAST(Area(Geometry) AS INTEGER) FROM parcelas WHERE pk_uid > 2"));
    }

    @Test
    public void sanitizeRemovesTheRepeatedVertices() throws Exception {
        start();
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layersanitize);
        SanitizeDialog dialog = (SanitizeDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();

        // Parcel sur was stored with 6 points, 400100 4499000 appearing twice, and comes out with
        // 5, a closed square. Norte already had 5 and keeps them.
        assertTrue("done", MapScreen.await(() -> !dialog.isShowing()));
        assertEquals("5", value("SELECT ST_NPoints(Geometry) FROM parcelas WHERE nombre = 'sur'"));
        assertEquals("5", value("SELECT ST_NPoints(Geometry) FROM parcelas WHERE nombre = 'norte'"));
    }

    @Test
    public void deleteAllEmptiesTheLayer() throws Exception {
        start();
        // The recycle icon opens the delete-all dialog. Accepting it removes every row of the
        // table, and the dialog closes when done.
        clickRowIcon("parcelas", R.id.toc_vectorialitem_layerrecycle);
        DeleteAllEntitiesDialog dialog = (DeleteAllEntitiesDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();

        assertTrue("done", MapScreen.await(() -> !dialog.isShowing()));
        assertEquals("0", value("SELECT COUNT(*) FROM parcelas"));
    }
}
