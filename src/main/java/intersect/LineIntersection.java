package intersect;

import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Segment intersector that keeps the number of intersection points of the last computation.
 */
public final class LineIntersection extends RobustLineIntersector {
    public int intersectionCount;

    @Override
    public void computeIntersection(Coordinate p1, Coordinate p2, Coordinate p3, Coordinate p4) {
        super.computeIntersection(p1, p2, p3, p4);
        intersectionCount = getIntersectionNum();
    }
}
