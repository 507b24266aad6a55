package segment;

import com.vividsolutions.jts.geom.Coordinate;

import app.geo.tree.ObjectHolder;
import geometry.segment.SegmentSequenceImpl;
import intersect.LineIntersection;

/**
 * A segment sequence that collects the nodes where other segments cross it.
 */
public final class NodedSegmentSequence extends SegmentSequenceImpl {
    public final ObjectHolder nodes;

    public NodedSegmentSequence(Coordinate[] points, Object context) {
        super(points, context);
        this.nodes = new ObjectHolder(this);
    }

    /**
     * Adds a node for each intersection point the intersector found on segment segmentIndex. A
     * point on the segment's end vertex is kept as the start of the next segment.
     */
    public void addIntersections(LineIntersection intersector, int segmentIndex) {
        for (int i = 0; i < intersector.intersectionCount; i++) {
            Coordinate point = new Coordinate(intersector.getIntersection(i));
            int index = segmentIndex;
            int next = index + 1;
            if (next < points.length && point.equals2D(points[next])) {
                index = next;
            }
            nodes.getOrCreateNodeAt(index, point);
        }
    }
}
