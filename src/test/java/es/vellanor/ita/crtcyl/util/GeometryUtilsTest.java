package es.vellanor.ita.crtcyl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Snapping that the cut and union jobs apply so that shared edges meet exactly. */
@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {

    /** Two parcels whose common edge is drawn 1 cm apart become one polygon, with no sliver. */
    @Test
    public void twoPolygonsSnappedOntoEachOtherJoinIntoOne() throws Exception {
        WKTReader reader = new WKTReader();
        Geometry left = reader.read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))");
        Geometry right = reader.read("POLYGON ((10.01 0, 20 0, 20 10, 10.01 10, 10.01 0))");

        assertEquals(2, left.union(right).getNumGeometries());

        Geometry joined = GeometryUtils.snapGeometry(left, right, 0.02).union(right);
        assertTrue(joined instanceof Polygon);
        assertEquals(0, ((Polygon) joined).getNumInteriorRing());
        assertEquals(200, joined.getArea(), 1e-9);
    }

    /** A vertex farther than the tolerance stays where it is. */
    @Test
    public void verticesBeyondTheToleranceAreNotMoved() throws Exception {
        WKTReader reader = new WKTReader();
        Geometry left = reader.read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))");
        Geometry right = reader.read("POLYGON ((10.5 0, 20 0, 20 10, 10.5 10, 10.5 0))");

        assertTrue(GeometryUtils.snapGeometry(left, right, 0.02).equalsExact(left));
    }
}
