/*
 * Tests a SpatiaLite polygon layer's feature DAO against a database built fresh for each test. The
 * DAO comes from CrtDaoFactory for the layer. The main test runs insert, search by extent, update,
 * delete and count on one DAO, and each step's assertions depend on the steps before it. The other
 * two tests expect a search to fail with a DAOException that wraps a jsqlite.Exception: one for a
 * database file that was never created, one for a malformed definition query.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.util.List;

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
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;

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
        // The root path is set before the database is built, so the file path built from it lands
        // under the rule's temporary folder, which is new for each test.
        context = RuntimeEnvironment.getApplication();
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
        MapScreen.spatialite(new File(FileUtils2.buildFilePath("parcelas.sqlite", "data")),
                ProjectFiles.table("parcelas", "MULTIPOLYGON", "nombre TEXT, superficie DOUBLE"));
    }

    @After
    public void tearDown() {
        // Both the connection pool and the DAO factory are singletons, so they are cleared to keep
        // the next test from reusing connections or DAOs tied to this test's database.
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(context).destroy();
    }

    /** The parcels' table, in the database file named. */
    private VectorialLayer layer(String dbURL) {
        return ProjectFiles.spatiaLiteLayer("parcelas", 30, dbURL);
    }

    /**
     * The envelope spans x to x+side and y to y+side, so side 100 gives a 100 by 100 square of
     * area 10000.
     */
    private Geometry square(double x, double y, double side) {
        return factory.toGeometry(new Envelope(x, x + side, y, y + side));
    }

    private Feature feature(VectorialLayer layer, Geometry geometry, String nombre) {
        return ProjectFiles.feature(layer, geometry, "nombre", nombre);
    }

    /**
     * Names match ignoring case, so "AREA" finds the field whatever its stored case. An absent
     * field gives null, and Double.parseDouble then throws.
     */
    private static String value(Feature feature, String name) {
        for (DataField field : feature.getData().getDataFields()) {
            if (name.equalsIgnoreCase(field.getFieldName())) {
                return field.getFieldValue();
            }
        }
        return null;
    }

    private List<Feature> searchExtent(BaseSpatiaLiteFeatureDAO dao, VectorialLayer layer) throws DAOException {
        // The extent filter is in EPSG:25830, from 399000 to 401000 in x and 4499000 to 4501000 in
        // y, while results come back in 4326, so geometries read back are in degrees.
        return dao.search(4326, layer, new NavigationFilter(25830, 399000, 4499000, 401000, 4501000), true);
    }

    @Test
    public void featuresAreInsertedFoundByExtentUpdatedAndDeleted() throws Exception {
        VectorialLayer layer = layer("parcelas.sqlite");
        OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
        // The cast is needed because search and count belong to BaseSpatiaLiteFeatureDAO, not to
        // the OverlapFeatureDAO the factory returns.
        BaseSpatiaLiteFeatureDAO searcher = (BaseSpatiaLiteFeatureDAO) dao;

        Feature norte = dao.insertAndReturn(feature(layer, square(400000, 4500000, 100), "norte"));
        dao.insert(feature(layer, square(500000, 4600000, 100), "sur"));
        // On the new table the first inserted row gets id "1".
        assertEquals("1", norte.getId());

        // Only norte, the square at 400000,4500000, lies inside the extent. The sur square at
        // 500000,4600000 is outside it, so exactly one feature comes back.
        List<Feature> found = searchExtent(searcher, layer);
        assertEquals(1, found.size());
        Feature stored = found.get(0);
        assertEquals("1", stored.getId());
        assertEquals("norte", value(stored, "nombre"));
        assertEquals(10000.0, Double.parseDouble(value(stored, "AREA")), 0.01);
        Point centre = stored.getGeometry().getCentroid();
        // The centroid is compared in the 4326 coordinates the search asked for, not in the 25830
        // metres the square was built in.
        assertEquals(-4.1821, centre.getX(), 0.001);
        assertEquals(40.6453, centre.getY(), 0.001);

        norte.setGeometry(square(400000, 4500000, 200));
        // This assumes nombre is the first data field. The search after the update confirms the
        // new value was stored.
        norte.getData().getDataFields()[0].setFieldValue("norte ampliada");
        dao.update(norte);
        stored = searchExtent(searcher, layer).get(0);
        assertEquals("norte ampliada", value(stored, "nombre"));
        // Doubling the side to 200 makes the area 200 × 200 = 40000.
        assertEquals(40000.0, Double.parseDouble(value(stored, "AREA")), 0.01);

        dao.delete(norte);
        assertTrue(searchExtent(searcher, layer).isEmpty());
        // The sur row is still in the table, so the count is 1 even though the extent search is
        // now empty.
        assertEquals(1, searcher.count(layer, null));
    }

    @Test
    public void searchOfALayerWhoseDatabaseIsMissingFails() {
        // No database file named ausente.sqlite is created, so opening it inside the search fails.
        VectorialLayer layer = layer("ausente.sqlite");
        try {
            searchExtent((BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer), layer);
            fail();
        } catch (DAOException expected) {
            assertTrue(expected.getCause() instanceof jsqlite.Exception);
        }
    }

    @Test
    public void searchWithABadDefinitionQueryFails() throws Exception {
        VectorialLayer layer = layer("parcelas.sqlite");
        // The doubled "=" makes the SQL built from the definition query invalid, and the error
        // must surface as the DAOException's cause.
        layer.setDefinitionQuery("nombre = = 'norte'");
        try {
            searchExtent((BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer), layer);
            fail();
        } catch (DAOException expected) {
            assertTrue(expected.getCause() instanceof jsqlite.Exception);
        }
    }
}
