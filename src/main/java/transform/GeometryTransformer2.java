/*
 * Copies a geometry through the JTS GeometryTransformer, so each coordinate sequence it visits is
 * thinned by the given strategy and then rebuilt with the coordinate sequence factory of the
 * transformer's geometry factory.
 */
package transform;

import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.GeometryTransformer;

/**
 * Copies a geometry with the vertices of every component passed through the strategy.
 */
public final class GeometryTransformer2 extends GeometryTransformer {
    public final CanvasGeometryTransformerStrategy strategy;

    public GeometryTransformer2(CanvasGeometryTransformerStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected CoordinateSequence transformCoordinates(CoordinateSequence coords, Geometry parent) {
        // The strategy returns sequences of fewer than three vertices unchanged.
        return factory.getCoordinateSequenceFactory().create(strategy.filter(coords.toCoordinateArray()));
    }
}
