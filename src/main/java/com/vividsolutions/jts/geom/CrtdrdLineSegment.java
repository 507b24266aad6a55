package com.vividsolutions.jts.geom;

/**
 * Segment between two consecutive vertices of a sketched line (see GeometryUtils.toSegments).
 */
public class CrtdrdLineSegment extends LineSegment {

    public CrtdrdLineSegment(Coordinate p0, Coordinate p1) {
        super(p0, p1);
    }
}
