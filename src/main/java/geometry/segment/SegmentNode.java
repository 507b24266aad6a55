package geometry.segment;

import com.vividsolutions.jts.geom.Coordinate;

import db.spatial.meta.OctantUtil;

/**
 * Represents a node in a {@link SegmentSequence}.
 *
 */
public final class SegmentNode
  implements Comparable
{
  public final Coordinate coordinate; // the point in the parent sequence at this node
  public final int segmentIndex;
  public final int octant;
  public final boolean isInterior;

  /**
   * The coordinate is copied, so later changes to coord do not reach this node.
   */
  public SegmentNode(SegmentSequenceImpl segString, Coordinate coord, int segmentIndex, int octant)
  {
    this.coordinate = new Coordinate(coord);
    this.segmentIndex = segmentIndex;
    this.octant = octant;
    // Interior unless it lies exactly, in 2D, on the start vertex of its segment. segmentIndex
    // must be a valid index into the points.
    this.isInterior = ! coord.equals2D(segString.points[segmentIndex]);
  }
  
  @Override
  public final int compareTo(Object obj)
  {
    SegmentNode other = (SegmentNode) obj;
    // segment numbers completely determine the ordering
    if (segmentIndex < other.segmentIndex) return -1;
    if (segmentIndex > other.segmentIndex) return 1;
    // if segments are the same, order by position along the segment
    if (coordinate.equals2D(other.coordinate))
      return 0;
    // signs of this node's coordinates compared to the other node's
    int xSign = coordinate.x < other.coordinate.x ? -1 : (coordinate.x > other.coordinate.x ? 1 : 0);
    int ySign = coordinate.y < other.coordinate.y ? -1 : (coordinate.y > other.coordinate.y ? 1 : 0);

    // Only this node's octant is used, so nodes compared on one segment must share the same
    // octant. Each case swaps and negates the x and y signs before they go to compareAxes.
    switch (octant) {
      case 0: return OctantUtil.compareAxes(xSign, ySign);
      case 1: return OctantUtil.compareAxes(ySign, xSign);
      case 2: return OctantUtil.compareAxes(ySign, -xSign);
      case 3: return OctantUtil.compareAxes(-xSign, ySign);
      case 4: return OctantUtil.compareAxes(-xSign, -ySign);
      case 5: return OctantUtil.compareAxes(-ySign, -xSign);
      case 6: return OctantUtil.compareAxes(-ySign, xSign);
      case 7: return OctantUtil.compareAxes(xSign, -ySign);
    }
    // Reached only for octant values outside 0 to 7.
    com.vividsolutions.jts.util.Assert.shouldNeverReachHere("invalid octant value");
    return 0;
  }

}
