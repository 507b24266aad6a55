package app.snap;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.GeometryTransformer;
import com.vividsolutions.jts.operation.overlay.snap.LineStringSnapper;

/**
 * Copies a geometry with its vertices and segments snapped to the given points when they lie
 * within the tolerance. The input geometry is not changed.
 */
public final class CoordinateSnapper extends GeometryTransformer {
    public final double snapTolerance;
    public final Coordinate[] snapPts;

    public CoordinateSnapper(double snapTolerance, Coordinate[] snapPts) {
        this.snapTolerance = snapTolerance;
        this.snapPts = snapPts;
    }

    @Override
    protected CoordinateSequence transformCoordinates(CoordinateSequence coords, Geometry parent) {
        Coordinate[] snapped = new LineStringSnapper(coords.toCoordinateArray(), snapTolerance).snapTo(snapPts);
        return factory.getCoordinateSequenceFactory().create(snapped);
    }
}
