/*
 * Builds a small project on disk before each test and starts the map screen on it at zoom 16. The
 * project has green and red polygon symbologies, a line symbology, 25 parcels and one path in
 * SpatiaLite files, a photo with a GPS position in EXIF, and an MBTiles file with no tiles. Each
 * test gets rows from the drawer's TocAdapter through row(), clicks their views, and then reads
 * back the live layers, the GoogleMap's polygons, markers and camera, the dialogs Robolectric
 * recorded, or the configuration reloaded from storage. Drawing, loading and connection checks
 * finish later than the click, so those checks poll through MapScreen.await.
 */
package app.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.TileOverlay;

import com.vividsolutions.jts.geom.Coordinate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import app.dialog.EntityListDialog;
import app.dialog.ImportDialogHolder;
import app.imports.TocAdapter;
import app.layers.LayerConfigManager;
import app.symbology.SymbologyChooserDialog;
import app.symbology.SymbologyShowDialog;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.ExifUtils;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * The layer list of the map screen's drawer (TocAdapter rows, LayerTocController): each row's
 * checkbox, tap, long tap and icons, and its footer, on a project of two SpatiaLite layers, the
 * photo layer linked to one of them and an MBTiles layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TocDrawerTest {

    /**
     * Shared with MapScreen; MapScreen.at(east, north) offsets are measured from this point, and
     * the setup data is laid out around it.
     */
    private static final LatLng CENTRE = MapScreen.CENTRE;

    /**
     * Storage root from MapScreen.prepareStorage; the project, data files and pictures folder are
     * all written under it.
     */
    private File app;
    /**
     * Kept so the layer-removal test can check that the file itself is deleted.
     */
    private File photo;
    /**
     * Started last in setup, after every file it may read has been written.
     */
    private DefaultMapActivity map;

    @Before
    public void startOnProject() throws Exception {
        app = MapScreen.prepareStorage();
        // Layers written: parcelas (type 30, green, order 20), caminos (type 20, line symbology,
        // order 10), the photo layer linked to parcelas (order 21) and the orto raster (order 30).
        // Type 30 makes layer() point parcelas at campo.sqlite; caminos gets caminos.sqlite.
        ProjectFiles.writeProject(app, "<symbologyConf><estilos>"
                + polygonStyle("verde", "0,160,0") + polygonStyle("rojo", "255,0,0")
                + "<entry><string>linea</string><estiloLinea><id>linea</id><colorLinea><rgb>0,0,0,255</rgb>"
                + "</colorLinea><trazo><anchura>2</anchura></trazo></estiloLinea></entry>"
                + "</estilos><simbologias>"
                + polygonSymbology("verde", "Verde") + polygonSymbology("rojo", "Rojo")
                + "<entry><string>linea</string><linea><id>linea</id><name>Linea</name>"
                + "<idEstiloLinea>linea</idEstiloLinea></linea></entry>"
                + "</simbologias></symbologyConf>",
                layer("parcelas", "Parcelas", 30, "verde", 20), layer("caminos", "Caminos", 20, "linea", 10),
                photoLayer("fotos_parcelas", "parcelas", new File(app, "pictures").getAbsolutePath(), 21),
                rasterLayer("orto", new File(app, "data/orto.mbtiles").getAbsolutePath(), 30));
        // Index 0 creates the table and indexes 1 to 25 hold one insert per parcel, so the array
        // is exactly 26 long.
        String[] statements = new String[26];
        statements[0] = ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT");
        // 25 parcels of 20 m in a row, west to east of the centre: more than one page of the list.
        for (int i = 0; i < 25; i++) {
            // Parcel i spans east from -250 + 20i to -230 + 20i and north from -10 to 10. For
            // example, i = 0 covers -250..-230 and i = 24 covers 230..250. The name letter is 'a'
            // + i, so the names run from 'parcela a' to 'parcela y'.
            statements[1 + i] = "INSERT INTO parcelas (nombre, Geometry) VALUES ('parcela " + (char) ('a' + i) + "', "
                    + MapScreen.multipolygon(MapScreen.ring(-250 + 20 * i, -10, 20, 20)) + ")";
        }
        // Written to campo.sqlite because that is the file layer() names for the type-30 parcels
        // layer.
        MapScreen.spatialite(new File(app, "data/campo.sqlite"), statements);
        // The path runs from 100 m west to 100 m east, 50 m north of the centre. The WKT gives
        // each point as longitude then latitude in 4326, and Transform turns it into 25830 when it
        // is stored.
        LatLng west = MapScreen.at(-100, 50);
        LatLng east = MapScreen.at(100, 50);
        MapScreen.spatialite(new File(app, "data/caminos.sqlite"), ProjectFiles.table("caminos", "LINESTRING", "nombre TEXT"),
                "INSERT INTO caminos (nombre, Geometry) VALUES ('camino', Transform(LineFromText('LINESTRING("
                        + west.longitude + " " + west.latitude + ", " + east.longitude + " " + east.latitude + ")', 4326), 25830))");
        // Only the empty metadata and tiles tables are created, so the raster layer has a file to
        // open but no tiles to draw.
        MapScreen.spatialite(new File(app, "data/orto.mbtiles"),
                "CREATE TABLE metadata (name TEXT, value TEXT)",
                "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // A photo of the parcels' photo layer, taken at the centre.
        photo = new File(app, "pictures/" + UUID.randomUUID() + "_20250102030405_linked_parcelas.jpg");
        // The pictures folder is the path the photo layer's descriptor points at; it must exist
        // before ImageIO can write into it.
        photo.getParentFile().mkdirs();
        // ImageIO.write returns false when it has no writer for the format. Asserting the result
        // stops setup instead of letting it go on without a photo.
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        // The EXIF block is read from the JPEG just written, then given the GPS position and saved
        // back into the same file.
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A JTS Coordinate takes x then y, so longitude goes first and latitude second.
        ExifUtils.writeGpsLocation(
                ExifUtils.GEOMETRY_FACTORY.createPoint(new Coordinate(CENTRE.longitude, CENTRE.latitude)), exif);
        exif.saveAttributes();
        // Zoom 16 is the starting camera; the zoom-icon test moves away from it before checking
        // the camera comes back.
        map = MapScreen.startAtCentre(16f);
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void checkboxHidesTheLayerOnTheMap() throws Exception {
        GoogleMap googleMap = map.mapFragment.googleMap;
        // Waiting for all 25 green outlines first means that seeing zero green polygons after the
        // click can only come from hiding the layer, not from the map not having drawn it yet.
        assertTrue("parcels drawn", MapScreen.await(() -> greenPolygons(googleMap) == 25));

        CheckBox check = row("parcelas").findViewById(R.id.toc_vectorialitem_check);
        assertTrue(check.isChecked());
        check.performClick();

        // The layer's visibility changes as soon as the click returns, while the polygons are
        // removed from the map later, so only the second check polls.
        assertFalse(layer("parcelas").isVisible());
        assertTrue("parcels gone", MapScreen.await(() -> greenPolygons(googleMap) == 0));
    }

    @Test
    public void googleLayerCheckboxAndTapSetTheMapType() throws Exception {
        GoogleMap googleMap = map.mapFragment.googleMap;
        // The Google base layer uses the "other item" row layout, so its views have toc_otheritem
        // ids rather than the vectorial ones.
        CheckBox check = row("GMAPLAYER").findViewById(R.id.toc_otheritem_check);
        check.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NONE, googleMap.getMapType());
        // The stored preference is the map type constant as text: unchecking gives MAP_TYPE_NONE,
        // which is 0.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(map).getString("gmap_type_preference", null));

        // Tapping the row, rather than its checkbox, opens an AlertDialog that lists the map
        // types.
        row("GMAPLAYER").findViewById(R.id.toc_otheritem_layout_row1).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("map type chooser", chooser);
        // normal, satellite, terrain, hybrid
        shadowOf(chooser).clickOnItem(2);
        // Item 2 is terrain, and GoogleMap.MAP_TYPE_TERRAIN is 3, which is why the stored
        // preference reads "3" and not "2".
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, googleMap.getMapType());
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(map).getString("gmap_type_preference", null));
    }

    @Test
    public void rowTapMakesTheLayerActive() throws Exception {
        // Showing the rows starts the layers' connection check; only a connected layer becomes active.
        row("caminos");
        // Tapping before the connection check ends would leave caminos inactive, so the test waits
        // for it first.
        assertTrue("connection checked", MapScreen.await(() -> layer("caminos").isConnected()));
        row("caminos").findViewById(R.id.toc_vectorialitem_layout_row1).performClick();
        assertEquals("caminos", map.layerPanel.activeLayer.getId());
        // The action bar shows the layer's display name "Caminos" from the project, not its id.
        assertEquals("Caminos", map.getActionBar().getTitle());
    }

    @Test
    public void rowLongTapChangesTheSymbology() throws Exception {
        // A long press on the first row area opens the symbology chooser instead of activating the
        // layer.
        row("parcelas").findViewById(R.id.toc_vectorialitem_layout_row1).performLongClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof SymbologyChooserDialog);
        GridView grid = chooser.findViewById(R.id.gridview);
        // Only the polygon symbologies verde and rojo apply to a polygon layer; the line symbology
        // is left out, so the count is 2.
        assertEquals("the two polygon symbologies", 2, grid.getAdapter().getCount());
        // The test does not rely on the grid's order. It reads the label at position 0 and
        // switches to position 1 when that label is not "Rojo".
        int rojo = 0;
        View item = grid.getAdapter().getView(rojo, null, grid);
        if (!"Rojo".equals(((TextView) item.findViewById(R.id.dialog_symbologychooser_text)).getText().toString())) {
            rojo = 1;
            item = grid.getAdapter().getView(rojo, null, grid);
        }
        grid.performItemClick(item, rojo, 0);

        // The choice is written to the stored configuration and also set on the live layer; both
        // are read back.
        assertEquals("written", "rojo", LayerConfigManager.loadConfiguration().getLayers().get("parcelas").getSymbId());
        assertEquals("reloaded", "rojo", layer("parcelas").getSymbId());
        GoogleMap googleMap = map.mapFragment.googleMap;
        // 0xff0000 is the "255,0,0" line colour of the rojo style; polygons() ignores alpha.
        assertTrue("drawn red", MapScreen.await(() -> polygons(googleMap, 0xff0000) == 25));
    }

    @Test
    public void labelsIconTogglesTheLabels() throws Exception {
        GoogleMap googleMap = map.mapFragment.googleMap;
        // The marker baseline is taken only after the parcels are drawn, so markers still on their
        // way cannot be counted as labels.
        assertTrue("parcels drawn", MapScreen.await(() -> greenPolygons(googleMap) == 25));
        int markers = googleMap.getMarkers().size();
        row("parcelas").findViewById(R.id.toc_vectorialitem_layerlabels).performClick();
        assertTrue(((VectorialLayer) layer("parcelas")).isLabels());
        // One label marker per parcel adds at least 25 markers; >= leaves room for markers already
        // there, such as the photo.
        assertTrue("labels drawn", MapScreen.await(() -> googleMap.getMarkers().size() >= markers + 25));
    }

    @Test
    public void listIconPagesSearchesAndSortsTheFeatures() throws Exception {
        // The list opens with a first page of 20 of the 25 parcels.
        row("parcelas").findViewById(R.id.toc_vectorialitem_layeraslist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EntityListDialog);
        EntityListDialog list = (EntityListDialog) dialog;
        assertTrue("first page", MapScreen.await(() -> list.entities.size() == 20 && !list.loader.loading));
        // Asking for more once the first page has settled brings in the remaining 5, for 25 in
        // all.
        list.loader.loadMoreIfNeeded();
        assertTrue("second page", MapScreen.await(() -> list.entities.size() == 25 && !list.loader.loading));

        // list.items holds one header view per column; the loop keeps the one whose title is
        // "nombre".
        View header = null;
        for (Object column : list.items) {
            if ("nombre".equals(((TextView) ((View) column).findViewById(R.id.aslistitem_header_textview)).getText().toString())) {
                header = (View) column;
            }
        }
        assertNotNull("nombre column", header);
        View order = header.findViewById(R.id.aslistitem_header_filter_order);
        // Two clicks on the order control; the test expects descending order after the second one.
        order.performClick();
        order.performClick();
        // Sorting reloads from a first page of 20. In descending order, "parcela y", the last
        // name, comes first.
        assertTrue("sorted descending", MapScreen.await(
                () -> !list.loader.loading && list.entities.size() == 20 && "parcela y".equals(nombre(list.entities.get(0)))));

        ((EditText) header.findViewById(R.id.aslistitem_header_filter_text)).setText("parcela c");
        assertTrue("searched", MapScreen.await(
                () -> !list.loader.loading && list.entities.size() == 1 && "parcela c".equals(nombre(list.entities.get(0)))));
    }

    @Test
    public void listRowTapShowsTheFeatureOnTheMap() throws Exception {
        GoogleMap googleMap = map.mapFragment.googleMap;
        // The second row, then the fifth: parcels b and e, 20 m squares west of the centre.
        for (int position : new int[]{1, 4}) {
            // The list is opened again on each pass because tapping a row closes it.
            row("parcelas").findViewById(R.id.toc_vectorialitem_layeraslist).performClick();
            EntityListDialog list = (EntityListDialog) ShadowDialog.getLatestDialog();
            assertTrue("first page", MapScreen.await(() -> list.entities.size() == 20 && !list.loader.loading));
            // The tap goes to the row's label area, which closes the list and moves the map to
            // that feature.
            list.listView.getAdapter().getView(position, null, list.listView)
                    .findViewById(R.id.aslistitem_layoutlabels).performClick();
            assertFalse("list closed", list.isShowing());

            // Worked example: position 1 gives a box from (-230, -10) to (-210, 10), which is
            // parcel b; position 4 gives (-170, -10) to (-150, 10), which is parcel e.
            LatLng southWest = MapScreen.at(-250 + 20 * position, -10);
            LatLng northEast = MapScreen.at(-230 + 20 * position, 10);
            LatLng target = googleMap.getCameraPosition().target;
            assertTrue("camera on the parcel", target.longitude > southWest.longitude && target.longitude < northEast.longitude
                    && target.latitude > southWest.latitude && target.latitude < northEast.latitude);
            // It is not enough for the camera to be centred on the parcel: the whole square must
            // also fit inside the visible region.
            LatLngBounds visible = googleMap.getProjection().getVisibleRegion().latLngBounds;
            assertTrue("parcel visible", visible.southwest.longitude <= southWest.longitude
                    && visible.southwest.latitude <= southWest.latitude
                    && visible.northeast.longitude >= northEast.longitude && visible.northeast.latitude >= northEast.latitude);
        }
    }

    @Test
    public void zoomIconMovesTheCameraToTheLayer() throws Exception {
        GoogleMap googleMap = map.mapFragment.googleMap;
        // The camera first jumps far away at zoom 10, so getting back near CENTRE can only be the
        // zoom icon's doing.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(40.0, -3.0), 10f, 0f, 0f)));
        row("parcelas").findViewById(R.id.toc_vectorialitem_zoomvisibles).performClick();
        assertTrue("camera on the parcels", MapScreen.await(() -> {
            LatLng target = googleMap.getCameraPosition().target;
            // The parcels span -250..250 east and -10..10 north, so the centre of their extent is
            // CENTRE; the tolerance is 0.001 degrees on each axis.
            return Math.abs(target.latitude - CENTRE.latitude) < 0.001
                    && Math.abs(target.longitude - CENTRE.longitude) < 0.001;
        }));
    }

    @Test
    public void editIconRenamesTheLayer() throws Exception {
        row("parcelas").findViewById(R.id.toc_vectorialitem_layeredit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImportDialogHolder);
        // Runs pending main-thread tasks so the dialog has finished filling its fields before the
        // name is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.layerproperties_name_text)).setText("Fincas");
        dialog.findViewById(R.id.layerproperties_accept).performClick();
        // The new name must appear on the live layer and in the configuration reloaded from
        // storage.
        assertEquals("Fincas", layer("parcelas").getName());
        assertEquals("Fincas", LayerConfigManager.loadConfiguration().getLayers().get("parcelas").getName());
    }

    @Test
    public void upAndDownIconsMoveTheLayer() throws Exception {
        // The same list object is queried again after the clicks, so the test relies on it being
        // the live list that the icons reorder.
        List<Layer> layers = map.mapFragment.getLayers();
        int parcelas = layers.indexOf(layer("parcelas"));
        int caminos = layers.indexOf(layer("caminos"));
        // The config orders are 20 and 10, but the test does not assume which one comes first.
        // "lower" is simply whichever layer has the higher list index.
        Layer lower = parcelas > caminos ? layer("parcelas") : layer("caminos");
        Layer upper = parcelas > caminos ? layer("caminos") : layer("parcelas");

        row(lower.getId()).findViewById(R.id.toc_vectorialitem_upentity).performClick();
        // "Up" moves a layer to a lower index than its neighbour, and "down" moves it back past
        // that neighbour.
        assertTrue(layers.indexOf(lower) < layers.indexOf(upper));
        row(lower.getId()).findViewById(R.id.toc_vectorialitem_downentity).performClick();
        assertTrue(layers.indexOf(lower) > layers.indexOf(upper));
    }

    @Test
    public void symbolIconShowsTheSymbologyAndLongTapTheInfo() throws Exception {
        View symbol = row("parcelas").findViewById(R.id.toc_vectorialitem_symbology);
        // The symbol icon must be visible for the clicks on it to mean anything.
        assertEquals(View.VISIBLE, symbol.getVisibility());
        symbol.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SymbologyShowDialog);
        symbol.performLongClick();
        // A long press shows an AlertDialog titled with the layer's display name.
        assertEquals("Parcelas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void photoLayerRowActsOnTheLinkedLayer() throws Exception {
        // The photo layer's row uses the vectorial item layout, which is why it has a row1 view.
        View row = row("fotos_parcelas");
        assertNotNull("linked photo row", row.findViewById(R.id.toc_vectorialitem_layout_row1));
        assertTrue("connection checked", MapScreen.await(() -> layer("fotos_parcelas").isConnected()));
        // The row is built again after the await so the tap goes to a view bound to the
        // now-connected layer.
        row("fotos_parcelas").findViewById(R.id.toc_vectorialitem_layout_row1).performClick();
        assertEquals("fotos_parcelas", map.layerPanel.activeLayer.getId());
        row.findViewById(R.id.toc_vectorialitem_layerlabels).performClick();
        assertTrue(((VectorialLayer) layer("fotos_parcelas")).isLabels());
        row.findViewById(R.id.toc_vectorialitem_layeraslist).performClick();
        EntityListDialog list = (EntityListDialog) ShadowDialog.getLatestDialog();
        // The photo layer's list holds exactly the one photo written in setup.
        assertTrue("the photo listed", MapScreen.await(() -> list.entities.size() == 1 && !list.loader.loading));
    }

    @Test
    public void removingALayerRemovesItsPhotoLayerAndPhotos() throws Exception {
        // Waiting for a marker puts the deletion after the photo layer has loaded and drawn the
        // photo.
        assertTrue("photo drawn", MapScreen.await(() -> map.mapFragment.googleMap.getMarkers().size() > 0));
        row("parcelas").findViewById(R.id.toc_vectorialitem_layerdelete).performClick();
        // Delete asks for confirmation first. After the positive button, idling the main looper
        // runs the removal's posted work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The exact key list shows that parcelas and its linked photo layer both left the stored
        // configuration, and that only caminos and orto remain.
        assertEquals("[caminos, orto]", LayerConfigManager.loadConfiguration().getLayers().keySet().toString());
        assertNull(layer("parcelas"));
        assertNull(layer("fotos_parcelas"));
        // The photo file is deleted later than the layers are removed, so this check polls.
        assertTrue("photo deleted", MapScreen.await(() -> !photo.exists()));
    }

    @Test
    public void rasterRowShowsMovesAndRemovesTheLayer() throws Exception {
        // The row is rebuilt on every poll, because showing rows is what starts the connection
        // check.
        assertTrue("connection checked", MapScreen.await(() -> {
            row("orto");
            return layer("orto").isConnected();
        }));
        View row = row("orto");
        row.findViewById(R.id.toc_rasteritem_layout_row1).performClick();
        assertEquals("orto", map.layerPanel.activeLayer.getId());

        CheckBox check = row.findViewById(R.id.toc_rasteritem_check);
        assertTrue(check.isEnabled());
        // The renderer's tile overlays are keyed by each raster layer's z-order.
        TileOverlay overlay = (TileOverlay) ((RendererImplAndroid) map.mapFragment.getRenderer())
                .getTileOverlays().get(layer("orto").getZOrder());
        assertTrue(overlay.isVisible());
        // The checkbox hides both the tile overlay and the layer itself.
        check.performClick();
        assertFalse(overlay.isVisible());
        assertFalse(layer("orto").isVisible());

        List<Layer> layers = map.mapFragment.getLayers();
        // Config order 30 puts orto after the photo layer's 21 before the move.
        assertTrue(layers.indexOf(layer("orto")) > layers.indexOf(layer("fotos_parcelas")));
        row.findViewById(R.id.toc_rasteritem_upentity).performClick();
        // above the parcels, whose photo layer stays right below them
        assertEquals(layers.indexOf(layer("parcelas")) - 1, layers.indexOf(layer("orto")));
        assertEquals(layers.indexOf(layer("parcelas")) + 1, layers.indexOf(layer("fotos_parcelas")));

        // Raster rows have their own delete id, confirmed the same way as for vector rows.
        row.findViewById(R.id.toc_rasteritem_layerdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LayerConfigManager.loadConfiguration().getLayers().containsKey("orto"));
    }

    @Test
    public void footerSaveButtonWritesTheLayers() throws Exception {
        // segmentA is the drawer's ListView, and the footer is the adapter's last position.
        ListView list = (ListView) map.layerPanel.segmentA;
        TocAdapter adapter = (TocAdapter) list.getAdapter();
        // The footer view is built before the label flag is changed; the test then expects the
        // save to write that flag.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);

        ((VectorialLayer) layer("parcelas")).setLabels(true);
        // Once the map has loaded the layers' features: the save drops them from the layers.
        MapScreen.settle();
        footer.findViewById(R.id.toc_saveTOCitem_savebutton).performClick();
        assertEquals(map.getString(R.string.toc_successfully_save), ShadowToast.getTextOfLatestToast());
        // The flag set on the live layer must be read back from storage after the save.
        assertTrue(((VectorialLayer) LayerConfigManager.loadConfiguration().getLayers().get("parcelas")).isLabels());
    }

    // ---------------------------------------------------------------------------------------------

    /** The row the drawer's list shows for the layer. */
    private View row(String id) {
        // Finds the layer's index in adapter.layers and builds that position's view with no view
        // to reuse, so every call returns a fresh view bound to the current state. The search uses
        // the layer index as the adapter position. Fails with an AssertionError when the id is
        // missing.
        ListView list = (ListView) map.layerPanel.segmentA;
        TocAdapter adapter = (TocAdapter) list.getAdapter();
        assertNotNull("layer list filled", adapter);
        for (int i = 0; i < adapter.layers.size(); i++) {
            if (id.equals(((Layer) adapter.layers.get(i)).getId())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /**
     * Returns the value of the feature's "nombre" data field, or null when the feature has no such
     * field.
     */
    private static String nombre(Object feature) {
        for (DataField field : ((Feature) feature).getData().getDataFields()) {
            if ("nombre".equals(field.getFieldName())) {
                return field.getFieldValue();
            }
        }
        return null;
    }

    /**
     * Looks up the live layer by id through MapScreen; tests expect null once a layer has been
     * removed.
     */
    private Layer layer(String id) {
        return MapScreen.layer(map, id);
    }

    /**
     * 0x00a000 is the "0,160,0" line colour of the verde style.
     */
    private static int greenPolygons(GoogleMap googleMap) {
        return polygons(googleMap, 0x00a000);
    }

    /**
     * Counts polygons by stroke colour only. Masking with 0xffffff drops the alpha byte, so a
     * style's "r,g,b,255" line colour compares equal to the plain rgb value.
     */
    private static int polygons(GoogleMap googleMap, int rgb) {
        int count = 0;
        for (Polygon polygon : googleMap.getPolygons()) {
            if ((polygon.getStrokeColor() & 0xffffff) == rgb) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the type, symbology and data file, then replaces the name and order in ProjectFiles'
     * XML. The replacements only apply where that XML holds the id as the name and 10 as the
     * order. Example: layer("parcelas", "Parcelas", 30, "verde", 20) reads campo.sqlite and
     * becomes order 20.
     */
    private static String layer(String id, String name, int type, String symbology, int order) {
        return ProjectFiles.vectorLayer(id, type, symbology, (type == 30 ? "campo" : id) + ".sqlite",
                "<selectable>true</selectable><editable>true</editable><searchable>true</searchable>"
                + "<exportable>true</exportable><canSanitize>true</canSanitize><canDeleteAll>true</canDeleteAll>"
                + "<layerRemovable>true</layerRemovable><layerEditable>true</layerEditable>"
                + "<canZoomVisibles>true</canZoomVisibles><canChangeSymbology>true</canChangeSymbology>")
                .replace("<nombre>" + id + "<", "<nombre>" + name + "<").replace("<orden>10<", "<orden>" + order + "<");
    }

    /**
     * The layer's id is used as its display name; linkedTo ties it to a vector layer by id, and
     * folder is where its photo service reads pictures.
     */
    private static String photoLayer(String id, String linkedTo, String folder, int order) {
        return "<entry><string>" + id + "</string><es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer><id>" + id
                + "</id><nombre>" + id + "</nombre><linkedTo>" + linkedTo + "</linkedTo><srs>4326</srs>"
                + "<visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC><selectable>true</selectable>"
                + "<searchable>true</searchable><layerRemovable>true</layerRemovable><layerEditable>true</layerEditable>"
                + "<canZoomVisibles>true</canZoomVisibles><rango><min>0</min><max>21</max></rango><orden>" + order + "</orden>"
                + "<attributesClassName>es.vellanor.ita.crtdrd.photos.dao.impl.DefaultPhotoDAO</attributesClassName>"
                + "<vectorialType>40</vectorialType><simbologia>defaultPhoto</simbologia><origenes>"
                + "<es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor><id>" + id + "</id>"
                + "<classManager>es.vellanor.ita.crtdrd.photos.model.PhotoLayerManager</classManager><path>" + folder
                + "</path></es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor></origenes>"
                + "</es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer></entry>";
    }

    /**
     * Every raster layer built here is named "Ortofoto"; its MBTiles descriptor reads tiles from
     * the file path given in dbURL.
     */
    private static String rasterLayer(String id, String file, int order) {
        return "<entry><string>" + id + "</string><RasterLayer><id>" + id + "</id><nombre>Ortofoto</nombre>"
                + "<visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC>"
                + "<layerRemovable>true</layerRemovable><layerEditable>true</layerEditable>"
                + "<rango><min>0</min><max>21</max></rango><orden>" + order + "</orden><origenes>"
                + "<es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor><id>" + id + "</id><dbURL>" + file
                + "</dbURL></es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor></origenes></RasterLayer></entry>";
    }

    /**
     * The rgb triplet gets alpha 64 for the fill and 255 for the outline. For example, "0,160,0"
     * gives fill "0,160,0,64" and line "0,160,0,255".
     */
    private static String polygonStyle(String id, String rgb) {
        return "<entry><string>" + id + "</string><estiloPoligono><id>" + id + "</id><colorRelleno><rgb>" + rgb
                + ",64</rgb></colorRelleno><colorLinea><rgb>" + rgb + ",255</rgb></colorLinea><trazo><anchura>2"
                + "</anchura></trazo></estiloPoligono></entry>";
    }

    /**
     * The symbology points at the style with the same id, so id "rojo" picks the rojo style.
     */
    private static String polygonSymbology(String id, String name) {
        return "<entry><string>" + id + "</string><poligono><id>" + id + "</id><name>" + name + "</name>"
                + "<idEstiloPoligono>" + id + "</idEstiloPoligono></poligono></entry>";
    }
}
