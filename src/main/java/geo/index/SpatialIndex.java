package geo.index;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;

/**
 * Items are indexed by envelope. A query returns a raw ArrayList of the items for the given
 * envelope.
 */
public interface SpatialIndex {
    /**
     * Add an item which is associated with the Envelope
     */
    public void insert(Envelope envelope, Object item);

    /**
     * @param envelope
     *          Envelope of the query
     * @return a list of object returned by the query
     */
    public ArrayList query(Envelope envelope);
}
