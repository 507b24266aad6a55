package overlay;

import com.vividsolutions.jts.geom.GeometryFactory;

import graph.DirectedEdge;
import graph.EdgeRing;

/**
 * A ring traced through the nextMin links: a part of a maximal ring that passes no node twice.
 */
public final class MinimalRing extends EdgeRing {

    public MinimalRing(DirectedEdge start, GeometryFactory geometryFactory) {
        super(start, geometryFactory);
    }

    @Override
    protected EdgeRing ringOf(DirectedEdge de) {
        return de.minEdgeRing;
    }

    @Override
    protected DirectedEdge getNext(DirectedEdge de) {
        return de.nextMin;
    }

    @Override
    protected void setEdgeRing(DirectedEdge de, EdgeRing er) {
        de.minEdgeRing = er;
    }
}
