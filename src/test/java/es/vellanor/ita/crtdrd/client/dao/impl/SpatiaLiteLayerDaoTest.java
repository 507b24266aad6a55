package es.vellanor.ita.crtdrd.client.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;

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
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;

/**
 * Features of a SpatiaLite polygon layer (EPSG:25830) written, found by extent and removed through
 * the DAO the project picks for the layer, on a database made here in the app's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SpatiaLiteLayerDaoTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private final GeometryFactory factory = new GeometryFactory();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
        File file = new File(FileUtils2.buildFilePath("parcelas.sqlite", "data"));
        file.getParentFile().mkdirs();
        Database db = new Database();
        db.open(file.getPath(), 6);
        db.exec("SELECT InitSpatialMetadata(1)", null);
        db.exec("CREATE TABLE parcelas (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, superficie DOUBLE)", null);
        db.exec("SELECT AddGeometryColumn('parcelas', 'Geometry', 25830, 'MULTIPOLYGON', 'XY')", null);
        db.exec("SELECT CreateSpatialIndex('parcelas', 'Geometry')", null);
        db.close();
    }

    @After
    public void tearDown() {
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(context).destroy();
    }

    private VectorialLayer layer(String id, String dbURL) {
        VectorialLayer layer = new VectorialLayer();
        layer.setId(id);
        layer.setSrs(25830);
        layer.setVectorialType(30);
        SpatiaLiteServiceDescriptor source = new SpatiaLiteServiceDescriptor();
        source.setDbURL(dbURL);
        source.setDataTable("parcelas");
        source.setIndexTable("idx_parcelas_geometry");
        List<SourceDescriptor> sources = new ArrayList<SourceDescriptor>();
        sources.add(source);
        layer.setSources(sources);
        return layer;
    }

    private Geometry square(double x, double y, double side) {
        return factory.toGeometry(new Envelope(x, x + side, y, y + side));
    }

    private Feature feature(VectorialLayer layer, Geometry geometry, String nombre) {
        Feature feature = new Feature();
        feature.setLayer(layer);
        feature.setGeometry(geometry);
        DataField field = new DataField();
        field.setFieldName("nombre");
        field.setFieldValue(nombre);
        FeatureData data = new FeatureData();
        data.setDataFields(new DataField[] {field});
        feature.setData(data);
        return feature;
    }

    private static String value(Feature feature, String name) {
        for (DataField field : feature.getData().getDataFields()) {
            if (name.equalsIgnoreCase(field.getFieldName())) {
                return field.getFieldValue();
            }
        }
        return null;
    }

    private List<Feature> searchExtent(BaseSpatiaLiteFeatureDAO dao, VectorialLayer layer) throws DAOException {
        return dao.search(4326, layer, new NavigationFilter(25830, 399000, 4499000, 401000, 4501000), true);
    }

    @Test
    public void featuresAreInsertedFoundByExtentUpdatedAndDeleted() throws Exception {
        VectorialLayer layer = layer("parcelas", "parcelas.sqlite");
        OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
        BaseSpatiaLiteFeatureDAO searcher = (BaseSpatiaLiteFeatureDAO) dao;

        Feature norte = dao.insertAndReturn(feature(layer, square(400000, 4500000, 100), "norte"));
        dao.insert(feature(layer, square(500000, 4600000, 100), "sur"));
        assertEquals("1", norte.getId());

        List<Feature> found = searchExtent(searcher, layer);
        assertEquals(1, found.size());
        Feature stored = found.get(0);
        assertEquals("1", stored.getId());
        assertEquals("norte", value(stored, "nombre"));
        assertEquals(10000.0, Double.parseDouble(value(stored, "AREA")), 0.01);
        Point centre = stored.getGeometry().getCentroid();
        assertEquals(-4.1821, centre.getX(), 0.001);
        assertEquals(40.6453, centre.getY(), 0.001);

        norte.setGeometry(square(400000, 4500000, 200));
        norte.getData().getDataFields()[0].setFieldValue("norte ampliada");
        dao.update(norte);
        stored = searchExtent(searcher, layer).get(0);
        assertEquals("norte ampliada", value(stored, "nombre"));
        assertEquals(40000.0, Double.parseDouble(value(stored, "AREA")), 0.01);

        dao.delete(norte);
        assertTrue(searchExtent(searcher, layer).isEmpty());
        assertEquals(1, searcher.count(layer, null));
    }

    @Test
    public void searchOfALayerWhoseDatabaseIsMissingFails() {
        VectorialLayer layer = layer("ausente", "ausente.sqlite");
        try {
            searchExtent((BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer), layer);
            fail();
        } catch (DAOException expected) {
            assertTrue(expected.getCause() instanceof jsqlite.Exception);
        }
    }

    @Test
    public void searchWithABadDefinitionQueryFails() throws Exception {
        VectorialLayer layer = layer("parcelas", "parcelas.sqlite");
        layer.setDefinitionQuery("nombre = = 'norte'");
        try {
            searchExtent((BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer), layer);
            fail();
        } catch (DAOException expected) {
            assertTrue(expected.getCause() instanceof jsqlite.Exception);
        }
    }
}
