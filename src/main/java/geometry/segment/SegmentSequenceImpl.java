/*
 * Holds a coordinate array and a context object and exposes them through SegmentSequence, with
 * every accessor reading the fields the constructor set.
 */
package geometry.segment;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A sequence of coordinates with a context object, on which segment algorithms run.
 */
public class SegmentSequenceImpl implements SegmentSequence {
    public final Coordinate[] points;
    public Object context;

    public SegmentSequenceImpl(Coordinate[] points, Object context) {
        this.points = points;
        this.context = context;
    }

    @Override
    public boolean isClosed() {
        // Only x and y are compared, so endpoints that differ just in z still count as closed; an
        // empty array throws.
        return points[0].equals2D(points[points.length - 1]);
    }

    @Override
    public Coordinate[] getCoordinates() {
        return points;
    }

    @Override
    public int size() {
        return points.length;
    }

    @Override
    public Object getContext() {
        return context;
    }
}
