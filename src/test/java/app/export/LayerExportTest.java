/*
 * Runs the export job of a SpatiaLite polygon layer without the UI, under Robolectric. setUp
 * points the app root at a temporary folder, creates data/parcelas.sqlite and inserts two
 * rectangular parcels through the layer's DAO. read() sets the layer's definition query and runs
 * ExportInput for an SRID, returning the rows. export() writes those rows with the exporter for a
 * format and returns the file's text. tearDown drops pooled connections and the DAO factory, so
 * nothing opened here carries over to the next test's folder.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.CrtDaoFactory;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

/**
 * The share/export job of a layer: its features are read through ExportInput (the DAO of the
 * layer, in the SRID of the format) and written by the exporter ExportOperation picks for the
 * format, as ShareDialog's accept button does.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerExportTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private Context context;
    private VectorialLayer layer;
    private OverlapFeatureDAO dao;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
        // Output files go to temp, which must exist before an exporter writes there.
        new File(FileUtils2.buildFilePath("", "temp")).mkdirs();
        MapScreen.spatialite(new File(FileUtils2.buildFilePath("parcelas.sqlite", "data")),
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT"));
        layer = ProjectFiles.spatiaLiteLayer("parcelas", 30, "parcelas.sqlite");
        layer.setName("Parcelas");

        // The DAO the factory resolves for this layer. It inserts the fixtures, and export() takes
        // the column list from it.
        dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
        GeometryFactory factory = new GeometryFactory();
        // Norte is 100 × 100 m and sur 50 × 100 m, both in EPSG:25830 coordinates.
        dao.insert(ProjectFiles.feature(layer, factory.toGeometry(new Envelope(400000, 400100, 4500000, 4500100)), "nombre", "norte"));
        dao.insert(ProjectFiles.feature(layer, factory.toGeometry(new Envelope(400200, 400250, 4500000, 4500100)), "nombre", "sur"));
    }

    @After
    public void tearDown() {
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(context).destroy();
    }

    private List read(int srid, String definitionQuery, boolean useDefinitionQuery) throws Exception {
        // The query is set on the layer even when useDefinitionQuery is false, so a test can check
        // that the export leaves it in place.
        layer.setDefinitionQuery(definitionQuery);
        ExportRequest request = new ExportRequest();
        request.layer = layer;
        request.srid = srid;
        request.useDefinitionQuery = useDefinitionQuery;
        ExportInput input = new ExportInput(context);
        input.input = request;
        // Returns one entry per feature read, in the SRID asked for.
        return input.run();
    }

    private String export(String format, List rows) throws Exception {
        ExportParams params = new ExportParams();
        // Header names come from the table's fields as the DAO reports them.
        params.columns = ((BaseSpatiaLiteFeatureDAO) dao).getSqliteFields(layer);
        params.rows = rows;
        params.format = format;
        params.filePath = FileUtils2.buildFilePath("parcelas." + format, "temp");
        // The third argument is passed as null, and the written file is read back whole as UTF-8.
        File file = ExportOperation.exporterFor(format).exportToFile(params.columns, params.rows, null, params.filePath);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void featuresAreExportedAsGeoCsvInTheLayerSrid() throws Exception {
        List rows = read(25830, null, false);
        assertEquals(2, rows.size());

        String[] lines = export("GeoCSV", rows).split("\r?\n");
        // A header plus one line per parcel makes 3.
        assertEquals(3, lines.length);
        // One header name per cell of the rows.
        assertEquals("pk_uid;nombre;geometry;PERIMETER;AREA;", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("1;norte;MULTIPOLYGON (((400000 4500000"));
        // Derived measures close the row: norte's perimeter is 4 × 100 = 400 and its area 100 ×
        // 100 = 10000, both in units of EPSG:25830.
        assertTrue(lines[1], lines[1].endsWith(";400;10000"));
    }

    @Test
    public void aSelectionWithNoFeaturesIsExportedAsAWellFormedKml() throws Exception {
        // No feature matches and the query is applied, yet the empty KML must still parse with a
        // kml root element.
        List rows = read(4326, "nombre = 'ninguno'", true);
        assertEquals(0, rows.size());

        String kml = export("KML", rows);
        assertEquals("kml", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getTagName());
    }

    @Test
    public void aValueHoldingTheSeparatorStaysInItsCell() throws Exception {
        GeometryFactory factory = new GeometryFactory();
        dao.insert(ProjectFiles.feature(layer, factory.toGeometry(new Envelope(400300, 400400, 4500000, 4500100)), "nombre", "este; junto al camino"));
        List rows = read(25830, null, false);

        String[] lines = export("GeoCSV", rows).split("\r?\n");
        assertEquals(4, lines.length);
        // The value holding ';' is quoted so it stays in one cell. The new feature has key 3.
        assertTrue(lines[3], lines[3].startsWith("3;\"este; junto al camino\";MULTIPOLYGON (((400300 4500000"));
    }

    @Test
    public void aFeatureWithoutGeometryIsExportedWithEmptyCells() throws Exception {
        // Inserted straight into the table with no Geometry value, so this row has none.
        MapScreen.spatialite(new File(FileUtils2.buildFilePath("parcelas.sqlite", "data")),
                "INSERT INTO parcelas (nombre) VALUES ('oeste')");
        List rows = read(25830, null, false);

        String[] lines = export("GeoCSV", rows).split("\r?\n");
        assertEquals(4, lines.length);
        // Only the start of the line is checked: the id, the name, and the empty cell where the
        // geometry would go.
        assertTrue(lines[3], lines[3].startsWith("3;oeste;"));
    }

    @Test
    public void theDefinitionQueryLimitsTheExportOnlyWhenAsked() throws Exception {
        // With the query applied only sur is read; without it, both parcels are read.
        assertEquals(1, read(25830, "nombre = 'sur'", true).size());
        assertEquals(2, read(25830, "nombre = 'sur'", false).size());
        // The layer keeps its definition query after an export without it.
        assertEquals("nombre = 'sur'", layer.getDefinitionQuery());
    }
}
