package overlay;

import com.vividsolutions.jts.geom.GeometryFactory;

import graph.DirectedEdge;
import graph.DirectedEdgeStar;
import graph.EdgeRing;

/**
 * A ring traced through the next links of the result edges. Where it passes a node more than
 * once, it is split into minimal rings.
 */
public final class MaximalRing extends EdgeRing {
    /**
     * Largest number of this ring's edges at one node, doubled; negative until computed.
     */
    public int maxNodeDegree = -1;

    public MaximalRing(DirectedEdge start, GeometryFactory geometryFactory) {
        super(start, geometryFactory);
    }

    @Override
    protected EdgeRing ringOf(DirectedEdge de) {
        return de.edgeRing;
    }

    @Override
    protected DirectedEdge getNext(DirectedEdge de) {
        return de.next;
    }

    @Override
    protected void setEdgeRing(DirectedEdge de, EdgeRing er) {
        de.edgeRing = er;
    }

    /**
     * Links this ring's edges at each of its nodes into minimal rings (nextMin).
     */
    public void linkMinimalRings() {
        DirectedEdge de = startEdge;
        do {
            ((DirectedEdgeStar) de.node.edges).linkMinimalDirectedEdges(this);
            de = de.next;
        } while (de != startEdge);
    }
}
