package graph;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A point where an edge is split: on segment segmentIndex of the edge, at distance from the
 * segment start. Intersections sort along the edge.
 */
public final class EdgeIntersection implements Comparable {
    public final double distance;
    public final int segmentIndex;
    public final Coordinate coordinate;

    public EdgeIntersection(double distance, int segmentIndex, Coordinate coordinate) {
        this.distance = distance;
        this.segmentIndex = segmentIndex;
        this.coordinate = new Coordinate(coordinate);
    }

    @Override
    public int compareTo(Object obj) {
        EdgeIntersection other = (EdgeIntersection) obj;
        if (segmentIndex < other.segmentIndex) return -1;
        if (segmentIndex > other.segmentIndex) return 1;
        if (distance < other.distance) return -1;
        if (distance > other.distance) return 1;
        return 0;
    }
}
