/*
 * Checks the measure and reprojection helpers of GeometryUtils against a SpatiaLite database
 * created in a temporary app root. setUp sets the projected SRID to 25830 and creates
 * data/utils.sqlite with spatial metadata, and tearDown drops pooled connections. Expected strings
 * follow the helpers' output format: '.' groups thousands, ',' marks decimals, and a unit suffix
 * follows.
 */
package app.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;

import jsqlite.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.listeners.AppConstants;
import app.photo.PhotoPoint;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;

/**
 * Measures and reprojection through SpatiaLite (data/utils.sqlite), as the sketch, measure and
 * save jobs use them: sketches are in EPSG:4326, measures in the projected SRS (EPSG:25830).
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private final WKTReader reader = new WKTReader();

    @Before
    public void setUp() throws Exception {
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
        AppConstants.setProjectedSrid(25830);
        File utils = new File(FileUtils2.buildFilePath("utils.sqlite", "data"));
        utils.getParentFile().mkdirs();
        Database db = new Database();
        db.open(utils.getPath(), 6);
        // InitSpatialMetadata fills the reference-system tables, which reprojection between 4326
        // and 25830 through SpatiaLite needs.
        db.exec("SELECT InitSpatialMetadata(1)", null);
        db.close();
    }

    @After
    public void tearDown() {
        ConnectionPoolManagerImpl.getInstance().resetConnections();
    }

    @Test
    public void areaAndLengthAreMeasuredInTheProjectedSrs() throws Exception {
        Geometry parcel = reader.read("POLYGON ((-4.73 41.65, -4.72 41.65, -4.72 41.66, -4.73 41.66, -4.73 41.65))");
        // The 0.01° square measures 92.49 with unit code "0", which formatArea prints as hectares.
        // Code "1" prints square metres, 924.878,5.
        assertEquals(92.49, GeometryUtils.getArea2(parcel, "0"), 0);
        assertEquals("92,49 ha", GeometryUtils.formatArea(parcel, "0"));
        assertEquals("924.878,5 m2", GeometryUtils.formatArea(parcel, "1"));
        // The two-leg line is measured in metres of the projected SRS as well.
        assertEquals("1.943,41 m", GeometryUtils.formatLength(
                reader.read("LINESTRING (-4.73 41.65, -4.72 41.65, -4.72 41.66)")));
    }

    @Test
    public void reprojectionGoesThereAndBackThroughWkb() throws Exception {
        Geometry sketch = reader.read("POLYGON ((-4.73 41.65, -4.72 41.65, -4.72 41.66, -4.73 41.65))");
        Geometry projected = GeometryUtils.transformGeometry(sketch, 4326, 25830);
        assertEquals(356403.6, GeometryUtils.transformGeometry(reader.read("POINT (-4.7245 41.6523)"), 4326, 25830)
                .getCoordinate().x, 0.01);
        // Projecting back gives the sketch within 1e-8 degrees. A transform to the same SRID
        // returns the very same instance, not a copy.
        assertTrue(GeometryUtils.transformGeometry(projected, 25830, 4326).equalsExact(sketch, 1e-8));
        assertSame(sketch, GeometryUtils.transformGeometry(sketch, 4326, 4326));
        assertTrue(GeometryUtils.isLongLat(4326));
        assertFalse(GeometryUtils.isLongLat(25830));
    }

    /** The photo tools cast the reprojected point back to PhotoPoint to read its direction. */
    @Test
    public void aPhotoPointKeepsItsDirectionWhenReprojected() throws Exception {
        PhotoPoint photo = new PhotoPoint((Point) reader.read("POINT (-4.7245 41.6523)"), 135.0);
        Geometry projected = GeometryUtils.transformGeometry(photo, 4326, 25830);
        // The direction survives because the result is still a PhotoPoint, and its y is about
        // 4612609 m in EPSG:25830.
        assertEquals(135.0, ((PhotoPoint) projected).direction, 0);
        assertEquals(4612609.11, projected.getCoordinate().y, 0.01);
    }
}
