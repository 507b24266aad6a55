package geometry.segment;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * An abstraction of a sequence of {@link Coordinate}s which can
 * be used to run segment-based algorithms on.
 * 
 */
public interface SegmentSequence 
{

  boolean isClosed();

  /**
   * @return the coordinates of this sequence
   */
  Coordinate[] getCoordinates();

  int size();

  /**
   * Gets the contextual object this {@link SegmentSequence} is associated with.
   * @return the contextual object
   */
  Object getContext();
}
