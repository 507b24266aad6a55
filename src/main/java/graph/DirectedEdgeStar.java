package graph;

import com.vividsolutions.jts.geom.TopologyException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The directed edges leaving a node, in counter-clockwise order.
 */
public class DirectedEdgeStar {
    public final ArrayList edges = new ArrayList();

    public Iterator iterator() {
        return edges.iterator();
    }

    /**
     * Outgoing area edges whose own or opposite direction is in the result.
     */
    private ArrayList resultAreaEdges() {
        ArrayList result = new ArrayList();
        for (Object o : edges) {
            DirectedEdge de = (DirectedEdge) o;
            if (de.inResult || de.sym.inResult) {
                result.add(de);
            }
        }
        return result;
    }

    /**
     * Links each incoming result edge to the next outgoing result edge counter-clockwise around
     * the node, so the result rings can be traced through next.
     */
    public void linkResultEdges() {
        ArrayList list = resultAreaEdges();
        DirectedEdge firstOut = null;
        DirectedEdge incoming = null;
        boolean linking = false;
        for (Object o : list) {
            DirectedEdge nextOut = (DirectedEdge) o;
            DirectedEdge nextIn = nextOut.sym;
            if (!nextOut.label.isArea()) continue;
            if (firstOut == null && nextOut.inResult) firstOut = nextOut;
            if (!linking) {
                if (!nextIn.inResult) continue;
                incoming = nextIn;
                linking = true;
            } else {
                if (!nextOut.inResult) continue;
                incoming.next = nextOut;
                linking = false;
            }
        }
        if (linking) {
            if (firstOut == null) {
                throw new TopologyException("no outgoing dirEdge found", incoming.p1);
            }
            incoming.next = firstOut;
        }
    }

    /**
     * Links the edges of one maximal ring at this node into minimal rings, clockwise, through
     * nextMin.
     */
    public void linkMinimalDirectedEdges(EdgeRing ring) {
        ArrayList list = resultAreaEdges();
        DirectedEdge firstOut = null;
        DirectedEdge incoming = null;
        boolean linking = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            DirectedEdge nextOut = (DirectedEdge) list.get(i);
            DirectedEdge nextIn = nextOut.sym;
            if (firstOut == null && nextOut.edgeRing == ring) firstOut = nextOut;
            if (!linking) {
                if (nextIn.edgeRing != ring) continue;
                incoming = nextIn;
                linking = true;
            } else {
                if (nextOut.edgeRing != ring) continue;
                incoming.nextMin = nextOut;
                linking = false;
            }
        }
        if (linking) {
            if (firstOut == null) {
                throw new TopologyException("found null for first outgoing dirEdge", incoming.p1);
            }
            incoming.nextMin = firstOut;
        }
    }
}
