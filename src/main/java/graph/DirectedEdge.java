package graph;

import com.vividsolutions.jts.geomgraph.Label;

/**
 * One direction of an edge. sym is the opposite direction; next and nextMin link the edges of the
 * maximal and minimal rings of a result.
 */
public class DirectedEdge extends EdgeEnd {
    public final boolean isForward;
    public DirectedEdge sym;
    public DirectedEdge next;
    public DirectedEdge nextMin;
    public EdgeRing edgeRing;
    public EdgeRing minEdgeRing;
    public GraphNode node;
    public boolean inResult;

    public DirectedEdge(GraphEdge edge, boolean isForward) {
        super(edge,
                isForward ? edge.coordinates[0] : edge.coordinates[edge.coordinates.length - 1],
                isForward ? edge.coordinates[1] : edge.coordinates[edge.coordinates.length - 2],
                new Label(edge.label));
        this.isForward = isForward;
        if (!isForward) {
            label.flip();
        }
    }
}
