package geometry.index;

import com.vividsolutions.jts.index.quadtree.Quadtree;

/**
 * Spatial index of the segments met at a sweep event (geom.buffer.SweepEvent).
 */
public final class SegmentIndex extends Quadtree {
}
