/*
 * Traces a ring when constructed, following a link chosen by the subclass from the start edge
 * until it comes back. Each edge's coordinates go into points, and each visited edge is marked
 * with this ring. The points are then built into a LinearRing, and the ring is flagged a hole when
 * it runs counter-clockwise.
 */
package graph;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.TopologyException;

import java.util.ArrayList;

/**
 * A ring traced through linked directed edges from startEdge. A counter-clockwise ring is a hole;
 * a shell collects its holes.
 */
public abstract class EdgeRing {
    public final DirectedEdge startEdge;
    public final GeometryFactory geometryFactory;
    public final ArrayList points = new ArrayList();
    public final ArrayList holes = new ArrayList();
    public EdgeRing shell;
    public final LinearRing ring;
    public final boolean isHole;

    protected EdgeRing(DirectedEdge start, GeometryFactory geometryFactory) {
        this.startEdge = start;
        this.geometryFactory = geometryFactory;
        DirectedEdge de = start;
        boolean isFirstEdge = true;
        do {
            // A missing link means the chain never closes, so it is reported as a topology error.
            if (de == null) {
                throw new TopologyException("Found null DirectedEdge");
            }
            // The start edge is marked on the first pass and ends the loop when reached again, so
            // any other edge already marked means the links cycle without passing start; this
            // stops an endless loop.
            if (ringOf(de) == this) {
                throw new TopologyException("Directed Edge visited twice during ring-building", de.p0);
            }
            addPoints(de, isFirstEdge);
            isFirstEdge = false;
            setEdgeRing(de, this);
            de = getNext(de);
        } while (de != start);
        Coordinate[] coords = (Coordinate[]) points.toArray(new Coordinate[points.size()]);
        this.ring = geometryFactory.createLinearRing(coords);
        this.isHole = CGAlgorithms.isCCW(ring.getCoordinates());
    }

    private void addPoints(DirectedEdge de, boolean isFirstEdge) {
        Coordinate[] pts = de.edge.coordinates;
        if (de.isForward) {
            // After the first edge, the edge's first point is skipped because it repeats the
            // previous edge's last point; a reverse edge is read from its end backwards.
            for (int i = isFirstEdge ? 0 : 1; i < pts.length; i++) {
                points.add(pts[i]);
            }
        } else {
            for (int i = isFirstEdge ? pts.length - 1 : pts.length - 2; i >= 0; i--) {
                points.add(pts[i]);
            }
        }
    }

    /**
     * The ring of this kind that the edge already belongs to.
     */
    protected abstract EdgeRing ringOf(DirectedEdge de);

    protected abstract DirectedEdge getNext(DirectedEdge de);

    protected abstract void setEdgeRing(DirectedEdge de, EdgeRing er);
}
