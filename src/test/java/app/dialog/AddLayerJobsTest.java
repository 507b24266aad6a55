/*
 * Drives each add-layer job through the real map activity under Robolectric. A test writes the
 * project files it needs into the prepared storage folder, starts the map, clicks through the
 * dialogs, and then checks the layer in the map fragment's configuration, the files written under
 * the app folder and, for services, the requests the local MapServer recorded. Shared state lives
 * in appFolder, map and server, which are set by prepareStorage and start and released by reset
 * after each test. The helpers read whichever dialog Robolectric saw open last, so each one must
 * run right after the click that opens its dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.impl.WMSServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;
import jsqlite.Database;
import mapserver.MapServer;

/**
 * The add-layer jobs, from the welcome dialog of an empty project and from the add button of the
 * layer list: a new vector or photo layer, a layer of a SQLite file, a raster file, the WMS and TMS
 * catalogues (against the map server stand-in), a stock layer and the layers of another project.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLayerJobsTest {

    /**
     * Folder returned by MapScreen.prepareStorage; project files are written under it, and sibling
     * folders under its parent hold external files such as downloads, photos and served files.
     */
    private File appFolder;
    /**
     * The map activity of the current test; after a relaunch a test replaces it by starting the
     * map again.
     */
    private DefaultMapActivity map;
    /**
     * Set only by tests that talk to a service and left null otherwise, which reset checks before
     * stopping it.
     */
    private MapServer server;

    /**
     * Runs before every test, so the folder exists before a test writes project files or calls
     * start.
     */
    @Before
    public void prepareStorage() {
        appFolder = MapScreen.prepareStorage();
    }

    /**
     * Runs after every test, whether it passed or failed; the server is stopped before MapScreen
     * is reset.
     */
    @After
    public void reset() {
        if (server != null) {
            server.stop();
        }
        MapScreen.reset();
    }

    /**
     * Tests write their project files before calling this and use map only afterwards.
     */
    private void start() throws Exception {
        map = MapScreen.start();
        // The login screen the start asks for.
        MapScreen.skipStartedActivities(map);
    }

    /** A project without layers, whose symbology file has one named line symbology. */
    private void writeEmptyProject() throws Exception {
        // The project id is campo and the layer map is empty.
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas></capas></cartocyl>");
        // The one line symbology, rojo, points at the line style of the same id with width 2.
        // layerOfASqliteFile expects it as the only entry of the symbology grid, and the imported
        // layer in layersAreImportedFromAnotherProject names it as its simbologia.
        MapScreen.write(new File(appFolder, "config/crtdrdSymbologies.xml"),
                "<symbologyConf><estilos><entry><string>rojo</string><estiloLinea><id>rojo</id>"
                + "<colorLinea><rgb>255,0,0,255</rgb></colorLinea><trazo><anchura>2</anchura></trazo>"
                + "</estiloLinea></entry></estilos><simbologias><entry><string>rojo</string><linea>"
                + "<id>rojo</id><name>Rojo</name><idEstiloLinea>rojo</idEstiloLinea></linea></entry></simbologias>"
                + "</symbologyConf>");
    }

    /**
     * Reads a project file as UTF-8 text. Tests search it for substrings rather than parsing it,
     * so they depend on the exact keys and spacing written, such as "group": "Ortofotos".
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(appFolder, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Looks the layer up by id in the map fragment's live configuration, so it sees a layer as
     * soon as the job has added it, even before the relaunch that rasterLayerOfAnMbtilesFile
     * checks afterwards.
     */
    private Layer layer(String id) {
        return map.mapFragment.getLayerConfiguration().getLayers().get(id);
    }

    /** The add-layer dialog, from the add button of the layer list's last row. */
    private AddLayerDialog addLayerDialog() {
        // segmentA is cast to the ListView of the layer list, and the add row is taken to be its
        // last item.
        ListView list = (ListView) map.layerPanel.segmentA;
        ListAdapter adapter = list.getAdapter();
        // The row view is made directly by the adapter, so the click does not depend on the list
        // having laid out or scrolled to that row.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.toc_additem_addbutton).performClick();
        // The click must open the dialog at once, because the latest dialog is read straight
        // afterwards without idling the looper.
        return (AddLayerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the list of layer types the vectorial or raster button opened. */
    private void chooseType(int item) {
        // Acts on the latest alert dialog, so it must follow the button click that opened the type
        // list. Indexes follow that list's order: 1 gives a SQLite file among the vector types, 0
        // a raster file, and 1 and 2 the WMS and TMS catalogues.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Answers the chooser the activity opened with the file. */
    private static void pick(Activity activity, File file) {
        // Consumes the next intent the activity started for a result, so each pick answers exactly
        // one chooser request. The result is sent back with that same intent, so that it reaches
        // the request that asked for it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file comes back as a file URI in the result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The app's relaunch through its launcher. */
    private void assertRelaunched() {
        // The relaunch is read as the next started activity, so no other start may still be queued
        // before it.
        Intent relaunch = shadowOf(map).getNextStartedActivity();
        assertNotNull("relaunch", relaunch);
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        // Tested as a bit mask, so other flags may be set as well; tests that need the relaunched
        // map start a new one themselves.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void newLineLayerFromTheWelcomeDialog() throws Exception {
        start();
        // Nothing may open a dialog between start and this point, since the welcome dialog has to
        // be the latest one.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog);
        welcome.findViewById(R.id.welcomeDialogCreateNewVectorialLayer).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(AddNewVectorialLayerActivityDialog.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the intent is replayed into a built
        // activity, and the main looper is idled so the activity's setup has run before its fields
        // are filled.
        AddNewVectorialLayerActivityDialog dialog = Robolectric.buildActivity(AddNewVectorialLayerActivityDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.nameText.setText("Caminos nuevos");
        // Spinner position 1 gives the multi-line geometry that the geometry_columns query below
        // confirms.
        dialog.typeSpinner.setSelection(1);
        dialog.sridText.setText("25830");
        // With the inspection box checked the table gets a b_insp column; COUNT over the empty new
        // table gives 0, and the query fails outright if the column is missing.
        dialog.binspCheck.setChecked(true);
        dialog.acceptButton.performClick();

        // Creation is awaited by polling for the dialog to finish, not checked right after the
        // click.
        assertTrue("layer created", MapScreen.await(dialog::isFinishing));
        // The name Caminos nuevos becomes the id and file name caminos_nuevos: lower case, with
        // the space turned into an underscore.
        File db = new File(appFolder, "data/caminos_nuevos.sqlite");
        // MULTILINESTRING (5) in the SRID given, with the inspection field.
        assertEquals("5 25830", ProjectFiles.value(db, "SELECT geometry_type || ' ' || srid FROM geometry_columns WHERE f_table_name = 'caminos_nuevos'"));
        assertEquals("0", ProjectFiles.value(db, "SELECT COUNT(b_insp) FROM caminos_nuevos"));
        VectorialLayer layer = (VectorialLayer) layer("caminos_nuevos");
        assertEquals(20, layer.getVectorialType());
        // Here the descriptor holds only the file name, whereas a layer added from a file outside
        // the app folder keeps the absolute path, as layerOfASqliteFile checks.
        assertEquals("caminos_nuevos.sqlite", ((SpatiaLiteServiceDescriptor) layer.getSource()).getDbURL());
        assertTrue(read("config/crtdrdLayers.xml").contains("caminos_nuevos"));
        // The new layer's symbology id must resolve in the symbology factory even though the test
        // never chose one.
        assertNotNull("default symbology of its type", map.mapFragment.symbologyFactory.getSymbology(layer.getSymbId()));
    }

    @Test
    public void newPhotoLayerFromTheLayerList() throws Exception {
        start();
        addLayerDialog().photosButton.performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        // The photos button reuses the new vector layer activity and tells it through the
        // setphotolayer extra to build a photo layer.
        assertTrue(intent.getBooleanExtra("setphotolayer", false));
        AddNewVectorialLayerActivityDialog dialog = Robolectric.buildActivity(AddNewVectorialLayerActivityDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo folder sits beside the app folder under its parent and is made beforehand,
        // because the chooser answer hands over an existing directory.
        File photos = new File(appFolder.getParentFile(), "DCIM/campo");
        photos.mkdirs();
        dialog.pathButton.performClick();
        pick(dialog, photos);
        dialog.nameText.setText("Fotos campo");
        dialog.acceptButton.performClick();

        assertTrue("layer created", MapScreen.await(dialog::isFinishing));
        // Fotos campo becomes the id fotos_campo by the same rule as caminos_nuevos.
        VectorialLayer layer = (VectorialLayer) layer("fotos_campo");
        assertEquals(40, layer.getVectorialType());
        assertEquals(photos.getAbsolutePath(), ((PhotoServiceDescriptor) layer.getSource()).getPath());
        // A photo layer points at the picked folder, so no SQLite file may appear under data.
        assertFalse("no database for photos", new File(appFolder, "data/fotos_campo.sqlite").exists());
    }

    @Test
    public void layerOfASqliteFile() throws Exception {
        writeEmptyProject();
        File file = new File(appFolder.getParentFile(), "descargas/caminos.sqlite");
        // The database lies outside the app folder, in a downloads folder beside it, so the layer
        // has to keep the absolute path checked at the end.
        MapScreen.spatialite(file,
                ProjectFiles.table("caminos", "MULTILINESTRING", "nombre TEXT"),
                "INSERT INTO caminos (nombre, Geometry) VALUES ('cañada', "
                        + "MultiLineStringFromText('MULTILINESTRING((400000 4500000, 400100 4500100))', 25830))");
        start();
        addLayerDialog().vectorialButton.performClick();
        // Item 1 of the vector types asks the map for a file, which is why pick answers with map
        // as the asking activity.
        chooseType(1);
        pick(map, file);
        // Answering the chooser is what opens this dialog, so it is read only after pick.
        AddSqliteLayerDialog dialog = (AddSqliteLayerDialog) ShadowDialog.getLatestDialog();
        // The table spinner has no adapter until the file's tables have been read, so the test
        // polls for one.
        assertTrue("tables read", MapScreen.await(() -> dialog.tableSpinner.getAdapter() != null));
        // Item 0 asks for a table.
        dialog.tableSpinner.setSelection(1);
        // Choosing the table fills idText with the table name caminos. The display name is then
        // set separately, and the id is what layer looks up below.
        assertTrue("table chosen", MapScreen.await(() -> "caminos".equals(dialog.idText.getText().toString())));
        dialog.nameText.setText("Caminos");
        dialog.symbologyButton.performClick();
        GridView symbologies = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The grid offers only line symbologies for this line table, and the empty project has
        // exactly one of them, rojo.
        assertEquals("the line symbologies", 1, symbologies.getAdapter().getCount());
        // Position 0 is picked without a view, which is enough for the grid's item listener.
        symbologies.performItemClick(null, 0, 0);
        dialog.acceptButton.performClick();

        // Accepting closes the dialog once the layer is added, and the toast checked below carries
        // the success message.
        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        VectorialLayer layer = (VectorialLayer) layer("caminos");
        assertEquals(20, layer.getVectorialType());
        assertEquals("rojo", layer.getSymbId());
        assertEquals(file.getAbsolutePath(), ((SpatiaLiteServiceDescriptor) layer.getSource()).getDbURL());
        assertEquals(map.getString(R.string.new_layer_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rasterLayerOfAnMbtilesFile() throws Exception {
        writeEmptyProject();
        File file = new File(appFolder.getParentFile(), "descargas/orto.mbtiles");
        file.getParentFile().mkdirs();
        // The MBTiles file is built by hand with jsqlite: an empty metadata table and one row in
        // tiles.
        Database database = new Database();
        database.open(file.getAbsolutePath(), 6);
        database.exec("CREATE TABLE metadata (name TEXT, value TEXT)", null);
        database.exec("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)", null);
        // The north-west tile of zoom 1 (rows count from the south).
        database.exec("INSERT INTO tiles VALUES (1, 0, 1, X'89504E470D0A1A0A0000000D49484452000000010000000108060000001F15C4"
                + "890000000D49444154789C63F8CFC0F01F0005FE02FEA7D6A4510000000049454E44AE426082')", null);
        database.close();
        start();
        addLayerDialog().rasterButton.performClick();
        chooseType(0);
        pick(map, file);
        AddRasterLayerDialog dialog = (AddRasterLayerDialog) ShadowDialog.getLatestDialog();
        // The test waits for accept to become enabled before naming the layer and accepting.
        assertTrue(MapScreen.await(() -> dialog.acceptButton.isEnabled()));
        dialog.nameText.setText("ortofoto");
        dialog.acceptButton.performClick();

        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        RasterLayer layer = (RasterLayer) layer("ortofoto");
        assertEquals(file.getAbsolutePath(), ((MBTilesServiceDescriptor) layer.getSource()).getDbURL());
        // Adding a raster layer relaunches the app, so the tile overlay is looked for on a second
        // map started after this check.
        assertRelaunched();
        map = MapScreen.start();
        // Tile overlays appear only some time after start, so the test polls the map's overlay
        // list.
        assertTrue("shown", MapScreen.await(() -> !map.mapFragment.googleMap.getTileOverlays().isEmpty()));
        TileOverlay overlay = map.mapFragment.googleMap.getTileOverlays().get(0);
        // getTile counts rows from the north, so at zoom 1, with 2 rows, row 0 has to be read from
        // stored row 2 - 1 - 0 = 1 counted from the south, which is the one row inserted.
        Tile tile = overlay.getTileProvider().getTile(0, 0, 1);
        assertTrue("the file's tile", tile != null && tile.data != null && tile.data.length > 0);
    }

    @Test
    public void rasterLayerOfASqliteFileTakesTheChosenCoverage() throws Exception {
        writeEmptyProject();
        File file = new File(appFolder.getParentFile(), "descargas/orto.sqlite");
        // Two coverage rows let the table spinner hold two entries and stay enabled, so a choice
        // can be made.
        MapScreen.spatialite(file, "CREATE TABLE raster_coverages (coverage_name TEXT, srid INTEGER)",
                "INSERT INTO raster_coverages VALUES ('norte', 25830)",
                "INSERT INTO raster_coverages VALUES ('sur', 25830)");
        start();
        addLayerDialog().rasterButton.performClick();
        chooseType(0);
        pick(map, file);
        AddRasterLayerDialog dialog = (AddRasterLayerDialog) ShadowDialog.getLatestDialog();
        // Both rows of raster_coverages must be listed before one is selected.
        assertTrue("coverages read", MapScreen.await(() -> dialog.tableSpinner.getCount() == 2));

        assertTrue("the coverage can be chosen", dialog.tableSpinner.isEnabled());
        // Position 1 is the second row, sur, which the descriptor's rasters table must then name.
        dialog.tableSpinner.setSelection(1);
        dialog.nameText.setText("ortosur");
        dialog.acceptButton.performClick();

        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        RasterLayer layer = (RasterLayer) layer("ortosur");
        assertEquals("sur", ((RasterLiteServiceDescriptor) layer.getSource()).getRastersTable());
    }

    /** Opens the WMS (item 1) or TMS (item 2) catalogue from the add button of the layer list. */
    private MapServiceCatalogDialog openCatalogue(int item) {
        // Reuses the raster button's type list, where item 1 or 2 opens the shared catalogue
        // dialog for WMS or TMS.
        addLayerDialog().rasterButton.performClick();
        chooseType(item);
        return (MapServiceCatalogDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the popup menu of a service of the catalogue. */
    private static void serviceMenu(MapServiceCatalogDialog catalogue, int group, int child, int itemId) {
        // The child view is made by the adapter from group and child index, and its options button
        // opens that service's popup menu.
        CatalogExpandableAdapter adapter = (CatalogExpandableAdapter) catalogue.groupList.getExpandableListAdapter();
        adapter.getChildView(group, child, false, null, catalogue.groupList).findViewById(R.id.expandedListItemOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is found by id and fired by calling the popup's click listener directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Clicks a button of the latest alert dialog and then waits in MapScreen.settle, so that file
     * writes and follow-up dialogs have happened before the next assertion.
     */
    private static void clickAlert(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        MapScreen.settle();
    }

    @Test
    public void wmsCatalogueGroupsAndServicesAreEdited() throws Exception {
        writeEmptyProject();
        // The local MapServer answers the GetCapabilities request the service dialog sends; reset
        // stops it after the test.
        server = new MapServer(appFolder).start(0);
        start();
        MapServiceCatalogDialog catalogue = openCatalogue(1);
        CatalogExpandableAdapter adapter = (CatalogExpandableAdapter) catalogue.groupList.getExpandableListAdapter();

        // A new group is saved to wmsRepository.json at once, which the check after settle reads
        // back.
        catalogue.findViewById(R.id.dialog_addnewfolder_addbutton).performClick();
        AddGroupDialog group = (AddGroupDialog) ShadowDialog.getLatestDialog();
        group.textInput.setText("Ortofotos");
        group.findViewById(R.id.dialog_addgroup_accept).performClick();
        MapScreen.settle();
        assertTrue(read("config/wmsRepository.json").contains("\"group\": \"Ortofotos\""));

        catalogue.findViewById(R.id.dialog_addnewmapservice_addbutton).performClick();
        ServiceEditDialog service = (ServiceEditDialog) ShadowDialog.getLatestDialog();
        // A URL that does not answer is refused.
        service.urlText.setText(server.getUrl() + "/nada");
        service.wmsLayerText.setText("plain");
        service.nameText.setText("Ortofoto base");
        service.acceptButton.performClick();
        // A URL that is refused keeps the dialog open and writes nothing to the repository.
        assertTrue("stays open", service.isShowing());
        assertFalse(read("config/wmsRepository.json").contains("Ortofoto base"));
        // With the working WMS URL the dialog asks the server for GetCapabilities before saving,
        // as the server's request log shows.
        service.urlText.setText(server.getWmsUrl());
        service.acceptButton.performClick();
        MapScreen.settle();
        assertTrue(server.getRequests().contains("/wms?service=WMS&request=GetCapabilities"));
        String json = read("config/wmsRepository.json");
        assertTrue(json, json.contains("\"url\": \"" + server.getWmsUrl() + "\""));
        assertTrue(json, json.contains("\"layerName\": \"plain\""));
        // It offers to load the new service.
        assertEquals(map.getString(R.string.load_layer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Declining the offer to load keeps the catalogue open; the groups are General, which
        // holds the new service, and the added Ortofotos.
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[General, Ortofotos]", adapter.groups.toString());

        // Group 0, child 0 is the new service. Its edit dialog shows the stored layer name, and
        // saving a description rewrites the repository.
        serviceMenu(catalogue, 0, 0, R.id.action_item_edit);
        ServiceEditDialog edit = (ServiceEditDialog) ShadowDialog.getLatestDialog();
        assertEquals("plain", edit.wmsLayerText.getText().toString());
        edit.descrText.setText("Vuelo 2020");
        edit.acceptButton.performClick();
        MapScreen.settle();
        // Saving an edit ends with the same load offer, which is declined again.
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(read("config/wmsRepository.json").contains("\"description\": \"Vuelo 2020\""));

        serviceMenu(catalogue, 0, 0, R.id.action_item_move_to);
        MoveToGroupDialog move = (MoveToGroupDialog) ShadowDialog.getLatestDialog();
        // The move dialog starts on Ortofotos, so accepting it unchanged leaves General empty and
        // puts the service in group 1.
        assertEquals("Ortofotos", move.groupSpinner.getSelectedItem());
        move.findViewById(R.id.dialog_movetogroup_accept).performClick();
        MapScreen.settle();
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals("Ortofotos", ((ogc.wms.WmsLayer) adapter.getChild(1, 0)).group);

        // Deleting from group 1 asks for confirmation; the positive button removes the service
        // from both the list and the file.
        serviceMenu(catalogue, 1, 0, R.id.action_item_delete);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, adapter.getChildrenCount(1));
        assertFalse(read("config/wmsRepository.json").contains("Ortofoto base"));
    }

    @Test
    public void wmsServiceIsLoadedAsARasterLayer() throws Exception {
        writeEmptyProject();
        server = new MapServer(appFolder).start(0);
        // Written before start, the repository holds one WMS service in the General group, which
        // makes it group 0, child 0 of the catalogue.
        MapScreen.write(new File(appFolder, "config/wmsRepository.json"), "[{\"group\":\"General\",\"type\":\"WMS\",\"url\":\""
                + server.getWmsUrl() + "\",\"layerName\":\"plain\",\"name\":\"Ortofoto\",\"description\":\"\","
                + "\"versionWMS\":\"1.3.0\",\"srid\":\"4326\",\"imageType\":\"PNG\",\"rangeMin\":\"0\",\"rangeMax\":\"21\","
                + "\"invertAxisOrientation\":\"N\"}]");
        start();
        MapServiceCatalogDialog catalogue = openCatalogue(1);
        serviceMenu(catalogue, 0, 0, R.id.action_item_load);

        // Loading closes the catalogue after the capabilities have been requested, and the app
        // then relaunches.
        assertTrue("loaded", MapScreen.await(() -> !catalogue.isShowing()));
        assertTrue(server.getRequests().contains("/wms?service=WMS&request=GetCapabilities"));
        assertRelaunched();
        // The layer id is the service name Ortofoto as it stands, and the descriptor keeps the WMS
        // layer name and the URL as its first endpoint.
        WMSServiceDescriptor source = (WMSServiceDescriptor) layer("Ortofoto").getSource();
        assertEquals("plain", source.getLayerName());
        assertEquals(server.getWmsUrl(), source.getEndPointList().get(0).getURL());
    }

    @Test
    public void tmsServiceIsLoadedAsARasterLayer() throws Exception {
        writeEmptyProject();
        server = new MapServer(appFolder).start(0);
        MapScreen.write(new File(appFolder, "config/tmsRepository.json"), "[{\"group\":\"General\",\"type\":\"TMS\",\"url\":\""
                + server.getTmsUrl() + "\",\"name\":\"Mapa base\",\"description\":\"\","
                + "\"rangeMin\":\"0\",\"rangeMax\":\"21\",\"invertAxisOrientation\":\"N\"}]");
        start();
        MapServiceCatalogDialog catalogue = openCatalogue(2);
        serviceMenu(catalogue, 0, 0, R.id.action_item_load);

        assertTrue("loaded", MapScreen.await(() -> !catalogue.isShowing()));
        // Loading a TMS service sends exactly one request, for tile 0/0/0, as the whole request
        // list shows.
        assertEquals("[/tms/0/0/0.png]", server.getRequests().toString());
        assertRelaunched();
        // The name Mapa base becomes the id Mapa_base: the space is replaced, but unlike for new
        // vector layers the case is kept.
        assertEquals(server.getTmsUrl(), ((TMSServiceDescriptor) layer("Mapa_base").getSource()).getBaseURI());
    }

    @Test
    public void stockLayerIsDownloadedAndAddedFromTheWelcomeDialog() throws Exception {
        // The served folder sits beside the app folder, so the layer file exists only on the
        // server until the test copies it into data.
        File served = new File(appFolder.getParentFile(), "servidor");
        MapScreen.spatialite(new File(served, "stocklayers/limites_25830_1.sqlite"),
                ProjectFiles.table("limites", "MULTIPOLYGON", "nombre TEXT"),
                "INSERT INTO limites (nombre, Geometry) VALUES ('término', MultiPolygonFromText("
                        + "'MULTIPOLYGON(((355000 4610000, 356000 4610000, 356000 4611000, 355000 4610000)))', 25830))");
        server = new MapServer(served).start(0);
        start();
        // A browser to open the download with.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // The package manager is given an activity that handles http VIEW intents, so the download
        // intent has somewhere to resolve.
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(browser, filter);

        ShadowDialog.getLatestDialog().findViewById(R.id.welcomeDialogAddLayerFromRepository).performClick();
        StockLayerDialog dialog = (StockLayerDialog) ShadowDialog.getLatestDialog();
        // The test waits until the dialog has selected a layer, then checks it is stock_limites.
        assertTrue(MapScreen.await(() -> dialog.selectedLayer != null));
        assertEquals("stock_limites", dialog.selectedLayer.id);
        View download = dialog.findViewById(R.id.dialog_addstocklayer_layerdownload);
        // The download control shows because the file is not yet under data.
        assertEquals("not downloaded yet", View.VISIBLE, download.getVisibility());
        download.performClick();
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser fetches the file (from the stand-in: the asset names a fixed address); the
        // user puts it in the data folder.
        try (InputStream in = new URL(server.getUrl() + view.getData().getPath()).openStream()) {
            // The copy keeps the file's served name, limites_25830_1.sqlite, which lets accept
            // find it in the data folder.
            Files.copy(in, new File(appFolder, "data/limites_25830_1.sqlite").toPath());
        }
        dialog.findViewById(R.id.dialog_addstocklayer_accept).performClick();

        assertTrue("added", MapScreen.await(() -> !dialog.isShowing()));
        VectorialLayer layer = (VectorialLayer) layer("stock_limites");
        // Stock layers are added read-only, and their descriptor names the data table limites.
        assertFalse("read-only", layer.isEditable());
        assertEquals("limites", ((RepoSpatiaLiteServiceDescriptor) layer.getSource()).getDataTable());
        // The drawn layer is taken from the map fragment's displayed layers, not from the
        // configuration that layer reads.
        for (Object shown : map.mapFragment.getLayers()) {
            if ("stock_limites".equals(((Layer) shown).getId())) {
                VectorialLayer drawn = (VectorialLayer) shown;
                // Moving the camera makes the layer load features for the new view; the test waits
                // until the one polygon has been read from the copied file.
                map.mapFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(41.63, -4.73), 13f, 0f, 0f)));
                assertTrue("drawn from the downloaded file",
                        MapScreen.await(() -> drawn.getFeatures() != null && drawn.getFeatures().size() == 1));
            }
        }
    }

    @Test
    public void layersAreImportedFromAnotherProject() throws Exception {
        writeEmptyProject();
        // A second layer file, crtdrdLayers.norte.xml, holds one SpatiaLite layer, roads, using
        // the symbology rojo that the empty project provides.
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.norte.xml"), "<cartocyl><id>norte</id><capas>"
                + "<entry><string>roads</string><VectorialLayer><id>roads</id><nombre>Roads</nombre><tipo>1</tipo>"
                + "<srs>25830</srs><visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC>"
                + "<rango><min>0</min><max>21</max></rango><orden>10</orden><vectorialType>20</vectorialType>"
                + "<simbologia>rojo</simbologia><origenes><SpatiaLiteServiceDescriptor><id>roads</id>"
                + "<dbURL>roads.sqlite</dbURL><dataTable>roads</dataTable><indexTable>idx_roads_Geometry</indexTable>"
                + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>");
        start();
        addLayerDialog().importButton.performClick();
        ImportLayerDialog dialog = (ImportLayerDialog) ShadowDialog.getLatestDialog();
        // The project's own file is not offered.
        assertEquals(1, dialog.files.size());
        // Clicking the file's row opens the list of its layers, labelled by their nombre.
        dialog.listView.getAdapter().getView(0, null, dialog.listView).performClick();
        AlertDialog layers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Roads", shadowOf(layers).getItems()[0].toString());
        // The first layer is checked, and the positive button then imports it.
        shadowOf(layers).clickOnItem(0);
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        // The imported layer joins the live configuration and is written into the project's own
        // layer file with its database name roads.sqlite.
        assertTrue(layer("roads") instanceof VectorialLayer);
        assertTrue(read("config/crtdrdLayers.xml").contains("roads.sqlite"));
    }
}
