/*
 * Checks every segment of a geometry's linear components against each side of the rectangle's
 * exterior ring, setting hasIntersection at the first pair that meets. Once it is true, later
 * applyTo calls return at once.
 */
package predicate;

import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.LinearComponentExtracter;

import java.util.List;

/**
 * Tests whether a segment of a geometry's lines crosses the boundary of the rectangle.
 */
public final class SegmentIntersectionVisitor {
    public final Polygon rectangle;
    public boolean hasIntersection = false;

    public SegmentIntersectionVisitor(Polygon rectangle) {
        this.rectangle = rectangle;
    }

    public void applyTo(Geometry geometry) {
        if (hasIntersection || !rectangle.getEnvelopeInternal().intersects(geometry.getEnvelopeInternal())) return;
        Coordinate[] sides = rectangle.getExteriorRing().getCoordinates();
        RobustLineIntersector intersector = new RobustLineIntersector();
        // Polygon rings are extracted too, so area boundaries are tested; a geometry lying wholly
        // inside the rectangle without touching a side is not detected.
        List lines = LinearComponentExtracter.getLines(geometry);
        for (Object line : lines) {
            Coordinate[] pts = ((LineString) line).getCoordinates();
            for (int i = 0; i < pts.length - 1; i++) {
                for (int j = 0; j < sides.length - 1; j++) {
                    intersector.computeIntersection(pts[i], pts[i + 1], sides[j], sides[j + 1]);
                    // Any shared point counts, including a touch at an endpoint or a collinear
                    // overlap, not only a proper crossing.
                    if (intersector.hasIntersection()) {
                        hasIntersection = true;
                        return;
                    }
                }
            }
        }
    }
}
