package sorting;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.Boundable;

import ogc.wms.WmsLayer;

import java.util.Comparator;

/**
 * Orderings chosen by mode: 7 boundables by the x of their bounds' centre, 8 by the y of the
 * centre (the slices and nodes of PackedSTRtree), 9 WmsLayer configurations by name, ignoring
 * case (the service catalog).
 */
public final class AxisComparator implements Comparator {
    public final int mode;

    public AxisComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (mode) {
            case 7: {
                Envelope e1 = (Envelope) ((Boundable) o1).getBounds();
                Envelope e2 = (Envelope) ((Boundable) o2).getBounds();
                return Double.compare((e1.getMinX() + e1.getMaxX()) / 2.0, (e2.getMinX() + e2.getMaxX()) / 2.0);
            }
            case 8: {
                Envelope e1 = (Envelope) ((Boundable) o1).getBounds();
                Envelope e2 = (Envelope) ((Boundable) o2).getBounds();
                return Double.compare((e1.getMinY() + e1.getMaxY()) / 2.0, (e2.getMinY() + e2.getMaxY()) / 2.0);
            }
            default: {
                // A layer without a name sorts first.
                String n1 = ((WmsLayer) o1).name;
                String n2 = ((WmsLayer) o2).name;
                if (n1 == null) return n2 == null ? 0 : -1;
                if (n2 == null) return 1;
                return n1.compareToIgnoreCase(n2);
            }
        }
    }
}
