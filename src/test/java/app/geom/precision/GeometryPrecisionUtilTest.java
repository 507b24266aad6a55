package app.geom.precision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rounding to the layer grid that the edit tools apply before saving (100 for a projected SRS,
 * 1E07 for lon/lat): the result must stay a valid geometry.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryPrecisionUtilTest {

    private static Geometry wkt(String text) throws Exception {
        return new WKTReader().read(text);
    }

    @Test
    public void roundsToTheCentimetreGridOfAProjectedLayer() throws Exception {
        Geometry reduced = GeometryPrecisionUtil.reducePrecision(
                wkt("POLYGON ((356123.456 4612000.004, 356223.451 4612000.004, 356223.451 4612100.126, 356123.456 4612000.004))"),
                new PrecisionModel(100));
        assertEquals(356123.46, reduced.getCoordinates()[0].x, 0);
        assertEquals(4612100.13, reduced.getCoordinates()[2].y, 0);
        assertTrue(reduced.isValid());
    }

    @Test
    public void aHoleThatCollapsesOnTheGridIsDropped() throws Exception {
        Geometry reduced = GeometryPrecisionUtil.reducePrecision(
                wkt("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2.003 2, 2.003 2.003, 2 2.003, 2 2))"),
                new PrecisionModel(100));
        assertEquals(0, ((Polygon) reduced).getNumInteriorRing());
        assertEquals(100, reduced.getArea(), 0);
    }

    /** Two vertices 4 mm apart meet on the grid, so the ring would touch itself: it is repaired. */
    @Test
    public void aRingMadeSelfTouchingByRoundingIsRepaired() throws Exception {
        Geometry input = wkt("POLYGON ((0 0, 10 0, 5 5.004, 10 10, 0 10, 5 4.996, 0 0))");
        assertTrue(input.isValid());
        Geometry reduced = GeometryPrecisionUtil.reducePrecision(input, new PrecisionModel(100));
        assertTrue(reduced.isValid());
        assertEquals(input.getArea(), reduced.getArea(), 0.1);
    }
}
