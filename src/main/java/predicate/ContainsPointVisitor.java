/*
 * Walks a geometry and its nested collections, stopping at the first polygon that contains a
 * corner of the rectangle's exterior ring. The result accumulates in containsPoint, so once it is
 * true later applyTo calls do nothing.
 */
package predicate;

import com.vividsolutions.jts.algorithm.locate.SimplePointInAreaLocator;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Tests whether a polygon part of a geometry contains a vertex of the rectangle.
 */
public final class ContainsPointVisitor {
    public final Polygon rectangle;
    public boolean containsPoint = false;

    public ContainsPointVisitor(Polygon rectangle) {
        this.rectangle = rectangle;
    }

    public void applyTo(Geometry geometry) {
        if (containsPoint) return;
        if (geometry instanceof GeometryCollection) {
            for (int i = 0; i < geometry.getNumGeometries() && !containsPoint; i++) {
                applyTo(geometry.getGeometryN(i));
            }
            return;
        }
        // Points and lines hold no area and are skipped.
        if (!(geometry instanceof Polygon)) return;
        Envelope env = geometry.getEnvelopeInternal();
        if (!rectangle.getEnvelopeInternal().intersects(env)) return;
        Coordinate[] corners = rectangle.getExteriorRing().getCoordinates();
        // The ring's closing coordinate repeats the first, so it is not tested again.
        for (int i = 0; i < corners.length - 1; i++) {
            // The envelope test is a cheap filter before the exact point-in-polygon test.
            if (env.contains(corners[i])
                    && SimplePointInAreaLocator.containsPointInPolygon(corners[i], (Polygon) geometry)) {
                containsPoint = true;
                return;
            }
        }
    }
}
