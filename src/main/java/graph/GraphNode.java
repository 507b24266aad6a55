package graph;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A node of a topology graph at a coordinate, with the star of edges that meet there.
 */
public class GraphNode {
    public final Coordinate coordinate;
    public final Object edges;

    public GraphNode(Coordinate coordinate, Object edges) {
        this.coordinate = coordinate;
        this.edges = edges;
    }
}
