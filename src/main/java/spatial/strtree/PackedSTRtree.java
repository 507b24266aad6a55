package spatial.strtree;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.util.Assert;

import geo.index.SpatialIndex;

import java.util.ArrayList;

import sorting.AxisComparator;

/**
 * A packed R-tree built with the STR (Sort-Tile-Recursive) algorithm.
 * <P>
 * Building the tree is done lazily, on the first {@link #query};
 * after that no more items can be {@link #insert}ed.
 *
 */
public final class PackedSTRtree extends AbstractPackedRtree implements SpatialIndex
{
  
	  // orderings used to slice the boundables and to pack each slice
	  public static final AxisComparator xComparator = new AxisComparator(7);
	  public static final AxisComparator yComparator = new AxisComparator(8);

  /**
   * Creates a new tree with the default node capacity of 10
   */
  public PackedSTRtree()
  {
    // Default capacity of 10 children per node.
    super(10);
  }
  
  @Override
  public void insert(Envelope itemEnv, Object item) 
  {
    // Null envelopes are dropped silently. This check comes before the built check, so they are
    // accepted even after the tree is built.
    if (itemEnv.isNull()) {
      return;
    }
    Assert.isTrue(!built, "Cannot insert items into an STR packed R-tree after it has been built.");
    itemBoundables.add(new ItemBoundable(itemEnv, item));
  }
  
  /**
   * Returns items whose bounds intersect the given envelope.
   * @return a list of the items whose bounds intersect the search envelope
   */
  @Override
  public ArrayList query(Envelope searchEnv)
  {
    build();
    ArrayList matches = new ArrayList();
    // build() always leaves built true, so only the root's children are checked. An empty root has
    // no bounds to test.
    boolean isEmpty = built ? root.childBoundables.isEmpty() : itemBoundables.isEmpty();
    if (isEmpty) {
      return matches;
    }
    // The root's bounds are tested here because queryItems tests only child bounds.
    if (((Envelope) root.getBounds()).intersects(searchEnv)) {
      queryItems(searchEnv, root, matches);
    }
    return matches;
  }

  /**
   * Creates a new tree with a node capacity of 4; the argument is not used.
   */
  public PackedSTRtree(int i)
  {
    // The argument is ignored: every tree made this way has capacity 4.
    super(4);
  }
  
}
