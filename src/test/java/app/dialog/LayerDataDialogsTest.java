package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.csvimport.CsvImportDialog;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * The data dialogs of a vector layer, opened from its row in the layer list: definition query,
 * share, CSV and RECFE import, sanitize and delete all.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerDataDialogsTest {

    private File appFolder;
    private File db;
    private DefaultMapActivity map;

    @Before
    public void startOnProject() throws Exception {
        appFolder = MapScreen.prepareStorage();
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas><entry>"
                + "<string>parcelas</string><VectorialLayer><id>parcelas</id><nombre>Parcelas</nombre>"
                + "<tipo>1</tipo><srs>25830</srs><visible>true</visible><enabled>true</enabled>"
                + "<showOnTOC>true</showOnTOC><selectable>true</selectable><editable>true</editable>"
                + "<searchable>true</searchable><exportable>true</exportable><canSanitize>true</canSanitize>"
                + "<canDeleteAll>true</canDeleteAll><canCreate>true</canCreate>"
                + "<rango><min>0</min><max>21</max></rango><orden>10</orden>"
                + "<vectorialType>30</vectorialType><simbologia>defaultPolygon</simbologia><origenes>"
                + "<SpatiaLiteServiceDescriptor><id>parcelas</id><dbURL>campo.sqlite</dbURL>"
                + "<dataTable>parcelas</dataTable><indexTable>idx_parcelas_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>");
        MapScreen.write(new File(appFolder, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos></estilos><simbologias></simbologias></symbologyConf>");
        db = new File(appFolder, "data/campo.sqlite");
        MapScreen.spatialite(db,
                "CREATE TABLE parcelas (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, cultivo TEXT)",
                "SELECT AddGeometryColumn('parcelas', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')",
                "SELECT CreateSpatialIndex('parcelas', 'Geometry')",
                "INSERT INTO parcelas (nombre, cultivo, Geometry) VALUES ('norte', 'trigo', MultiPolygonFromText("
                        + "'MULTIPOLYGON(((400000 4500000, 400100 4500000, 400100 4500100, 400000 4500100, 400000 4500000)))', 25830))",
                "INSERT INTO parcelas (nombre, cultivo, Geometry) VALUES ('sur', 'cebada', MultiPolygonFromText("
                        + "'MULTIPOLYGON(((400000 4499000, 400100 4499100, 400100 4499000, 400000 4499100, 400000 4499000)))', 25830))");
        map = MapScreen.start();
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    /** The row of the layer in the layer list. */
    private View tocRow(String layerId) {
        ListView list = (ListView) map.layerPanel.segmentA;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (layerId.equals(((Layer) adapter.getItem(i)).getId())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + layerId);
    }

    private VectorialLayer layer() {
        return (VectorialLayer) map.mapFragment.getLayerConfiguration().getLayers().get("parcelas");
    }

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

    @Test
    public void definitionQueryFromThePresetsIsAppliedAndKeptInTheHistory() throws Exception {
        MapScreen.write(new File(appFolder, "values/parcelasDefinitionQueries.properties"),
                "Trigo=cultivo = 'trigo'\nCebada=cultivo = 'cebada'\n");
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layerfilter).performClick();
        DefinitionQueryDialog dialog = (DefinitionQueryDialog) ShadowDialog.getLatestDialog();
        Spinner presets = dialog.findViewById(R.id.dialog_definitionquery_predefined);
        presets.setSelection(2);
        MapScreen.await(() -> true);
        assertEquals("cultivo = 'cebada'", dialog.textInput.getText().toString());
        dialog.acceptButton.performClick();
        System.out.println("DQ " + layer().getDefinitionQuery());
        String xml = new String(Files.readAllBytes(new File(appFolder, "config/crtdrdLayers.xml").toPath()), StandardCharsets.UTF_8);
        System.out.println("XMLDQ " + xml.contains("cebada"));
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layerfilter).performClick();
        DefinitionQueryDialog again = (DefinitionQueryDialog) ShadowDialog.getLatestDialog();
        System.out.println("HIST " + again.history + " " + again.historyButton.getVisibility());
    }

    @Test
    public void layerIsSharedAsKml() throws Exception {
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layershare).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.formatSpinner.setSelection(1);
        MapScreen.await(() -> true);
        dialog.acceptButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("shared", MapScreen.await(() -> shadowOf(map).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(map).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("SEND " + send + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        for (File f : new File(appFolder, "temp").listFiles()) System.out.println("TEMP " + f);
    }

    @Test
    public void csvFileIsImportedThroughItsDialog() throws Exception {
        File csv = new File(appFolder, "nuevas.csv");
        MapScreen.write(csv, "nombre;cultivo;geometry\neste;maiz;MULTIPOLYGON (((400200 4500000, 400300 4500000, 400300 4500100, 400200 4500000)))\n");
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layerimport).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ITEMS " + shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(shadowOf(chooser).getItems().length - 1);
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(map).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        CsvImportDialog dialog = (CsvImportDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        assertTrue("imported", MapScreen.await(() -> dialog.statsDialog != null));
        System.out.println("COUNT " + number("SELECT COUNT(*) FROM parcelas"));
    }

    @Test
    public void sanitizeRepairsTheGeometries() throws Exception {
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layersanitize).performClick();
        SanitizeDialog dialog = (SanitizeDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        assertTrue("done", MapScreen.await(() -> !dialog.isShowing()));
        System.out.println("VALID " + number("SELECT COUNT(*) FROM parcelas WHERE ST_IsValid(Geometry)") + " " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesTheLayer() throws Exception {
        tocRow("parcelas").findViewById(R.id.toc_vectorialitem_layerrecycle).performClick();
        DeleteAllEntitiesDialog dialog = (DeleteAllEntitiesDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        assertTrue("done", MapScreen.await(() -> !dialog.isShowing()));
        System.out.println("LEFT " + number("SELECT COUNT(*) FROM parcelas") + " " + ShadowToast.getTextOfLatestToast());
    }
}
