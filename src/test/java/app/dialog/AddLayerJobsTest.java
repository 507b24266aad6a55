package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * The add-layer jobs from the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLayerJobsTest {

    private File appFolder;

    @Before
    public void prepareStorage() {
        appFolder = MapScreen.prepareStorage();
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void welcomeDialogCreatesANewLineLayer() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog);
        welcome.findViewById(R.id.welcomeDialogCreateNewVectorialLayer).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(AddNewVectorialLayerActivityDialog.class.getName(), intent.getComponent().getClassName());
        AddNewVectorialLayerActivityDialog dialog = Robolectric.buildActivity(AddNewVectorialLayerActivityDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.nameText.setText("Caminos nuevos");
        dialog.typeSpinner.setSelection(1);
        dialog.sridText.setText("25830");
        dialog.acceptButton.performClick();
        assertTrue("layer created", MapScreen.await(() -> dialog.isFinishing()));
        File db = new File(appFolder, "data/caminos_nuevos.sqlite");
        assertTrue(db.exists());
        System.out.println("LAYERS " + map.mapFragment.getLayerConfiguration().getLayers().keySet());
        Database database = new Database();
        database.open(db.getAbsolutePath(), 1);
        Stmt stmt = database.prepare("SELECT geometry_type, srid FROM geometry_columns WHERE f_table_name = 'caminos_nuevos'");
        assertTrue(stmt.step());
        System.out.println("GEOM " + stmt.column_int(0) + " " + stmt.column_int(1));
        stmt.close();
        database.close();
    }

    /** The layer list's last row: add, save and load buttons. */
    private View tocFooter(DefaultMapActivity map) {
        ListView list = (ListView) map.layerPanel.segmentA;
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private void writeEmptyProject() throws Exception {
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas></capas></cartocyl>");
        MapScreen.write(new File(appFolder, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos><entry><string>rojo</string><estiloLinea><id>rojo</id>"
                + "<colorLinea><rgb>255,0,0,255</rgb></colorLinea><trazo><anchura>2</anchura></trazo>"
                + "</estiloLinea></entry></estilos><simbologias><entry><string>rojo</string><linea>"
                + "<id>rojo</id><name>Rojo</name><idEstiloLinea>rojo</idEstiloLinea></linea></entry></simbologias>"
                + "</symbologyConf>");
    }

    @Test
    public void photoLayerFromTheLayerList() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        while (shadowOf(map).getNextStartedActivity() != null) { }
        tocFooter(map).findViewById(R.id.toc_additem_addbutton).performClick();
        AddLayerDialog add = (AddLayerDialog) ShadowDialog.getLatestDialog();
        add.photosButton.performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        AddNewVectorialLayerActivityDialog dialog = Robolectric.buildActivity(AddNewVectorialLayerActivityDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File fotos = new File(appFolder, "fotos");
        fotos.mkdirs();
        dialog.pathButton.performClick();
        android.content.Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(dialog).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(fotos)));
        dialog.nameText.setText("Fotos campo");
        dialog.acceptButton.performClick();
        assertTrue("layer created", MapScreen.await(() -> dialog.isFinishing()));
        System.out.println("LAYERS " + map.mapFragment.getLayerConfiguration().getLayers().keySet() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layerFromASqliteFile() throws Exception {
        writeEmptyProject();
        File file = new File(appFolder.getParentFile(), "descargas/caminos.sqlite");
        MapScreen.spatialite(file,
                "CREATE TABLE caminos (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
                "SELECT AddGeometryColumn('caminos', 'Geometry', 25830, 'MULTILINESTRING', 'XY')",
                "SELECT CreateSpatialIndex('caminos', 'Geometry')",
                "INSERT INTO caminos (nombre, Geometry) VALUES ('cañada', MultiLineStringFromText('MULTILINESTRING((400000 4500000, 400100 4500100))', 25830))");
        DefaultMapActivity map = MapScreen.start();
        while (shadowOf(map).getNextStartedActivity() != null) { }
        tocFooter(map).findViewById(R.id.toc_additem_addbutton).performClick();
        AddLayerDialog add = (AddLayerDialog) ShadowDialog.getLatestDialog();
        add.vectorialButton.performClick();
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1);
        android.content.Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(map).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        AddSqliteLayerDialog dialog = (AddSqliteLayerDialog) ShadowDialog.getLatestDialog();
        assertTrue("tables read", MapScreen.await(() -> dialog.tableSpinner.getAdapter() != null));
        dialog.tableSpinner.setSelection(1);
        assertTrue("table chosen", MapScreen.await(() -> dialog.idText.getText().length() > 0));
        System.out.println("ID " + dialog.idText.getText());
        dialog.nameText.setText("Caminos");
        dialog.symbologyButton.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = chooser.findViewById(R.id.gridview);
        System.out.println("SYMB " + grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        MapScreen.await(() -> true);
        dialog.acceptButton.performClick();
        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        System.out.println("LAYERS " + map.mapFragment.getLayerConfiguration().getLayers().keySet() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rasterLayerFromAnMbtilesFile() throws Exception {
        writeEmptyProject();
        File file = new File(appFolder.getParentFile(), "descargas/orto.mbtiles");
        file.getParentFile().mkdirs();
        Database database = new Database();
        database.open(file.getAbsolutePath(), 6);
        database.exec("CREATE TABLE metadata (name TEXT, value TEXT)", null);
        database.exec("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)", null);
        database.exec("INSERT INTO tiles VALUES (0, 0, 0, X'89504E470D0A1A0A0000000D4948445200000001000000010806000000' || '1F15C4890000000D49444154789C63F8CFC0F01F0005FE02FEA7D6A4510000000049454E44AE426082')", null);
        database.close();
        DefaultMapActivity map = MapScreen.start();
        while (shadowOf(map).getNextStartedActivity() != null) { }
        tocFooter(map).findViewById(R.id.toc_additem_addbutton).performClick();
        AddLayerDialog add = (AddLayerDialog) ShadowDialog.getLatestDialog();
        add.rasterButton.performClick();
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(0);
        android.content.Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        AddRasterLayerDialog dialog = (AddRasterLayerDialog) ShadowDialog.getLatestDialog();
        MapScreen.await(() -> dialog.acceptButton.isEnabled());
        dialog.nameText.setText("ortofoto");
        dialog.acceptButton.performClick();
        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        System.out.println("RESTART " + shadowOf(map).getNextStartedActivity());
        Files.copy(new File(appFolder, "config/crtdrdLayers.xml").toPath(), new File("/tmp/jobsGH-raster.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("LAYERS " + map.mapFragment.getLayerConfiguration().getLayers().keySet() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layersImportedFromAnotherProject() throws Exception {
        writeEmptyProject();
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.norte.xml"), "<cartocyl><id>norte</id><capas><entry><string>roads</string><VectorialLayer>"
                + "<id>roads</id><nombre>Roads</nombre><tipo>1</tipo><srs>25830</srs>"
                + "<visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC><rango><min>0</min><max>21</max></rango>"
                + "<orden>10</orden><vectorialType>20</vectorialType><simbologia>rojo</simbologia>"
                + "<origenes><SpatiaLiteServiceDescriptor><id>roads</id><dbURL>roads.sqlite</dbURL>"
                + "<dataTable>roads</dataTable><indexTable>idx_roads_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>");
        DefaultMapActivity map = MapScreen.start();
        tocFooter(map).findViewById(R.id.toc_additem_addbutton).performClick();
        AddLayerDialog add = (AddLayerDialog) ShadowDialog.getLatestDialog();
        add.importButton.performClick();
        ImportLayerDialog dialog = (ImportLayerDialog) ShadowDialog.getLatestDialog();
        System.out.println("PROJECTS " + dialog.files);
        View row = dialog.listView.getAdapter().getView(0, null, dialog.listView);
        row.performClick();
        android.app.AlertDialog layers = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(layers).clickOnItem(0);
        System.out.println("ITEMS " + shadowOf(layers).getItems().length + " " + layers.getListView().getCheckedItemPositions());
        layers.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.await(() -> true);
        System.out.println("XMLI " + new String(Files.readAllBytes(new File(appFolder, "config/crtdrdLayers.xml").toPath()), StandardCharsets.UTF_8).replace('<', '{'));
        System.out.println("LAYERS " + map.mapFragment.getLayerConfiguration().getLayers().keySet() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
