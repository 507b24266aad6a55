package graph;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geomgraph.Label;

/**
 * The end of an edge at a node: the edge leaves p0 towards p1.
 */
public class EdgeEnd {
    public final GraphEdge edge;
    public final Coordinate p0;
    public final Coordinate p1;
    public Label label;

    public EdgeEnd(GraphEdge edge, Coordinate p0, Coordinate p1, Label label) {
        this.edge = edge;
        this.p0 = p0;
        this.p1 = p1;
        this.label = label;
    }
}
