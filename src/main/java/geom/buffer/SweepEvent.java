/*
 * Orders sweep events by the x of point alone, with equal x comparing as 0, so point must be set
 * before sorting. Each event also carries start and end lists, bounds and its own SegmentIndex.
 */
package geom.buffer;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import geometry.index.SegmentIndex;

import java.util.ArrayList;

public final class SweepEvent implements Comparable {
    public final ArrayList starts = new ArrayList();
    public final ArrayList ends = new ArrayList();
    public Coordinate point = null;
    public Envelope bounds = null;
    public final SegmentIndex index = new SegmentIndex();

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        double d = this.point.x;
        double d2 = ((SweepEvent) obj).point.x;
        if (d < d2) {
            return -1;
        }
        return d > d2 ? 1 : 0;
    }
}
