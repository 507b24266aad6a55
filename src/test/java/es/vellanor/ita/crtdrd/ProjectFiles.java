package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Test support: the files of a project in the app folder (layers and symbology XML, SpatiaLite
 * tables) and queries on its databases.
 */
public final class ProjectFiles {

    /** A symbology file that adds nothing to the stock symbologies (defaultPoint, defaultLine...). */
    public static final String NO_SYMBOLOGIES = "<symbologyConf><estilos></estilos><simbologias></simbologias></symbologyConf>";

    private ProjectFiles() {
    }

    /**
     * The entry of a vector layer (10 point, 20 line, 30 polygon) of the SpatiaLite table of its id in
     * the data folder's file, in EPSG:25830, visible at zooms 0 to 21; the flags (e.g.
     * {@code <editable>true</editable>}) go in as given.
     */
    public static String vectorLayer(String id, int type, String symbology, String dbURL, String flags) {
        return "<entry><string>" + id + "</string><VectorialLayer><id>" + id + "</id><nombre>" + id + "</nombre>"
                + "<tipo>1</tipo><srs>25830</srs><visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC>"
                + flags + "<rango><min>0</min><max>21</max></rango><orden>10</orden><vectorialType>" + type
                + "</vectorialType><simbologia>" + symbology + "</simbologia><origenes><SpatiaLiteServiceDescriptor><id>" + id
                + "</id><dbURL>" + dbURL + "</dbURL><dataTable>" + id + "</dataTable><indexTable>idx_" + id
                + "_Geometry</indexTable></SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry>";
    }

    /** The layer object of the SpatiaLite table of its id in the data folder's file, in EPSG:25830. */
    public static VectorialLayer spatiaLiteLayer(String id, int type, String dbURL) {
        VectorialLayer layer = new VectorialLayer();
        layer.setId(id);
        layer.setSrs(25830);
        layer.setVectorialType(type);
        SpatiaLiteServiceDescriptor source = new SpatiaLiteServiceDescriptor();
        source.setDbURL(dbURL);
        source.setDataTable(id);
        source.setIndexTable("idx_" + id + "_geometry");
        List<SourceDescriptor> sources = new ArrayList<SourceDescriptor>();
        sources.add(source);
        layer.setSources(sources);
        return layer;
    }

    /** A feature of the layer with one field. */
    public static Feature feature(VectorialLayer layer, Geometry geometry, String field, String value) {
        Feature feature = new Feature();
        feature.setLayer(layer);
        feature.setGeometry(geometry);
        DataField data = new DataField();
        data.setFieldName(field);
        data.setFieldValue(value);
        FeatureData fields = new FeatureData();
        fields.setDataFields(new DataField[] {data});
        feature.setData(fields);
        return feature;
    }

    /** The layers file of the project "campo" holding the layer entries, and a symbology file. */
    public static void writeProject(File appFolder, String symbologies, String... layers) throws IOException {
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"),
                "<cartocyl><id>campo</id><capas>" + String.join("", layers) + "</capas></cartocyl>");
        MapScreen.write(new File(appFolder, "config/crtdrdSymbologies.xml"), symbologies);
    }

    /** A SpatiaLite table with a geometry column of the type in EPSG:25830 and its spatial index. */
    public static String table(String name, String geometryType, String columns) {
        return "CREATE TABLE " + name + " (pk_uid INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ");"
                + " SELECT AddGeometryColumn('" + name + "', 'Geometry', 25830, '" + geometryType + "', 'XY');"
                + " SELECT CreateSpatialIndex('" + name + "', 'Geometry')";
    }

    /** The first column of the first row of the query on the database; null when there is no row. */
    public static String value(File db, String sql) {
        Database database = new Database();
        database.open(db.getAbsolutePath(), 1);
        try {
            Stmt stmt = database.prepare(sql);
            try {
                return stmt.step() ? stmt.column_string(0) : null;
            } finally {
                stmt.close();
            }
        } finally {
            database.close();
        }
    }

    /** The first column of the first row of the query, a number. */
    public static double number(File db, String sql) {
        String value = value(db, sql);
        assertTrue(sql, value != null);
        return Double.parseDouble(value);
    }

    public static int count(File db, String table) {
        return (int) number(db, "SELECT COUNT(*) FROM " + table);
    }
}
