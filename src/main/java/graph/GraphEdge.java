package graph;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geomgraph.Label;

import app.geo.tree.ObjectHolder;

/**
 * An edge of a topology graph: its coordinates, its topological label and the list of points
 * where it is split.
 */
public class GraphEdge {
    public final Coordinate[] coordinates;
    public final Label label;
    public final ObjectHolder intersections;
    public boolean inResult;

    public GraphEdge(Coordinate[] coordinates, Label label) {
        this.coordinates = coordinates;
        this.label = label;
        this.intersections = new ObjectHolder(this);
    }
}
