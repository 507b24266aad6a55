package graph;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geomgraph.Label;

import app.geo.tree.ObjectHolder;

/**
 * An edge of a topology graph: its coordinates, its topological label and the list of points
 * where it is split.
 */
public class GraphEdge {
    public Coordinate[] coordinates;
    public Label label;
    public ObjectHolder intersections;
    public boolean inResult;
}
