/*
 * Removes small holes from polygons as a per-geometry step of a JTS GeometryMapper. map passes any
 * non-polygon through unchanged. For a polygon, it measures each interior ring with the shoelace
 * formula and keeps only the rings whose absolute area exceeds the threshold held in the shared
 * options. The polygon is rebuilt from its exterior ring and the kept holes only when at least one
 * hole was dropped; otherwise the same instance is returned.
 */
package geom.filter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.GeometryMapper;

import threshold.AreaThreshold;

import java.util.ArrayList;

public final class SmallHoleRemover implements GeometryMapper.MapOp {
    public final HoleFilterOptions options;

    public SmallHoleRemover(HoleFilterOptions holeFilterOptions) {
        this.options = holeFilterOptions;
    }

    @Override
    public final Geometry map(Geometry geometry) {
        if (!(geometry instanceof Polygon)) {
            return geometry;
        }
        Polygon polygon = (Polygon) geometry;
        AreaThreshold areaThreshold = this.options.params;
        GeometryFactory factory = polygon.getFactory();
        LinearRing linearRing = (LinearRing) polygon.getExteriorRing();
        factory.createPolygon(linearRing, null);
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < polygon.getNumInteriorRing(); i2++) {
            LinearRing linearRing2 = (LinearRing) polygon.getInteriorRingN(i2);
            areaThreshold.getClass();
            Coordinate[] coordinates = linearRing2.getCoordinates();
            // signed ring area (shoelace formula)
            double d = 0.0d;
            // Rings with fewer than three coordinates keep an area of zero.
            if (coordinates.length >= 3) {
                double d2 = coordinates[0].x;
                int i3 = 1;
                // Example: for the unit square ring (0,0),(1,0),(1,1),(0,1),(0,0), the loop adds
                // -1, -1 and 0, and halving gives -1, an absolute area of 1.
                while (i3 < coordinates.length - 1) {
                    d += (coordinates[i3].x - d2) * (coordinates[i3 - 1].y - coordinates[i3 + 1].y);
                    i3++;
                }
                d /= 2.0d;
            }
            // A hole whose area exactly equals the threshold is dropped.
            if (!(Math.abs(d) <= areaThreshold.value)) {
                arrayList.add(linearRing2);
            }
        }
        if (arrayList.size() != polygon.getNumInteriorRing()) {
            return factory.createPolygon(linearRing, GeometryFactory.toLinearRingArray(arrayList));
        }
        return polygon;
    }
}
