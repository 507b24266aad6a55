/*
 * Runs a GeometryMapper with a SmallHoleRemover set to an area threshold of 0.1 over one parcel,
 * then checks which holes survive.
 */
package geom.filter;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.GeometryMapper;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import threshold.AreaThreshold;

/**
 * Holes up to the threshold are dropped before a polygon is cut or exploded (0.1 m² on projected
 * layers), as GeometryUtils.removeSmallHoles maps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallHoleRemoverTest {

    @Test
    public void holesUpToTheThresholdAreDroppedAndLargerOnesKept() throws Exception {
        // The first hole is 0.3 by 0.3 (area 0.09, under the threshold); the second is 1 by 1
        // (area 1, above it).
        Geometry parcel = new WKTReader().read("POLYGON ((0 0, 100 0, 100 100, 0 100, 0 0),"
                + " (10 10, 10.3 10, 10.3 10.3, 10 10.3, 10 10),"
                + " (50 50, 51 50, 51 51, 50 51, 50 50))");
        Geometry cleaned = GeometryMapper.map(parcel,
                new SmallHoleRemover(new HoleFilterOptions(parcel, new AreaThreshold(0.1))));

        assertEquals(1, ((Polygon) cleaned).getNumInteriorRing());
        // Only the 1-unit hole still subtracts, so the area is 10000 − 1; had the small hole
        // stayed, it would be 9999 − 0.09.
        assertEquals(10000 - 1, cleaned.getArea(), 1e-9);
    }
}
