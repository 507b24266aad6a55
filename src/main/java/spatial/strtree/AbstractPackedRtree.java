/*
 * Packs spatial items into an R-tree in one pass. Insertions collect leaf boundables in
 * itemBoundables, then build turns them once into a tree of NodeBoundables under root and drops
 * the list, and the static helpers walk that tree. Each level is made by slicing the sorted
 * boundables and packing each slice into nodes of at most nodeCapacity children, repeating until
 * one node remains.
 */
package spatial.strtree;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.util.Assert;

import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.Boundable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for an STR-packed R-tree. Items are collected first and the
 * tree is built from them when it is first needed.
 */
public abstract class AbstractPackedRtree implements Serializable {
  
  /**
   * Returns the items as nested lists that mirror the tree: a node holding a child node with items
   * a and b, plus item c, gives [[a, b], c]. Subtrees without items are skipped, and a node with
   * none gives null.
   */
  public static ArrayList collectItems(NodeBoundable node)
  {
    ArrayList items = new ArrayList();
    
    for (Iterator i = node.childBoundables.iterator(); i.hasNext(); ) {
      Boundable childBoundable = (Boundable) i.next();
      if (childBoundable instanceof NodeBoundable) {
        ArrayList childItems = collectItems((NodeBoundable) childBoundable);
        if (childItems == null) {
          continue;
      }
        items.add(childItems);
      } else if (childBoundable instanceof ItemBoundable) {
        items.add(((ItemBoundable) childBoundable).item);
      } else {
        Assert.shouldNeverReachHere(null);
      }
    }
    
    return items.size() > 0 ? items : null;
  }
  
  public static void visitItems(Envelope searchBounds, NodeBoundable node, ItemVisitor visitor)
  {
    ArrayList childBoundables = node.childBoundables;
    for (int i=0; i<childBoundables.size();i++) {
      Boundable childBoundable = (Boundable) childBoundables.get(i);
      // A child whose envelope misses the search bounds is skipped together with its whole
      // subtree; node bounds are computed from the children on first use and then cached.
      if (! ((Envelope) childBoundable.getBounds()).intersects(searchBounds)) {
        continue;
      }
      
      if (childBoundable instanceof NodeBoundable) {
        visitItems(searchBounds, (NodeBoundable) childBoundable, visitor);
      } else if (childBoundable instanceof ItemBoundable) {
        visitor.visitItem(((ItemBoundable) childBoundable).item);
      } else {
        Assert.shouldNeverReachHere(null);
      }
    }
  }
  
  public static void queryItems(Object queryBounds, NodeBoundable node ,ArrayList matches)
  {
    ArrayList childBoundables = node.childBoundables;
    for (int i=0; i<childBoundables.size();i++) {
      Boundable childBoundable = (Boundable) childBoundables.get(i);
      // This is the same pruning walk as visitItems, but matches are appended to the caller's list
      // in tree order, and queryBounds must be an Envelope.
      if (! ((Envelope) childBoundable.getBounds()).intersects((Envelope) queryBounds)) {
        continue;
      }
      
      if (childBoundable instanceof NodeBoundable) {
        queryItems(queryBounds, (NodeBoundable) childBoundable, matches);
      } else if (childBoundable instanceof ItemBoundable) {
        matches.add(((ItemBoundable) childBoundable).item);
      } else {
        Assert.shouldNeverReachHere(null);
      }
    }
  }
  
  /**
   * root stays null until build runs, and build sets itemBoundables to null.
   */
  public NodeBoundable root;
  public final int nodeCapacity;
  public boolean built = false;

  public ArrayList itemBoundables = new ArrayList();

  /**
   * Constructs a tree with the given maximum number of child nodes
   * that a node may have.
   */
  public AbstractPackedRtree(int nodeCapacity) {
    // With a capacity of 1, each parent would hold a single child, so a level would never shrink
    // and createHigherLevels would recurse without end.
    Assert.isTrue(nodeCapacity > 1, "Node capacity must be greater than 1");
    this.nodeCapacity = nodeCapacity;
  }
  
  /**
   * The method is synchronized and guarded by built, so concurrent first callers build the tree
   * only once; with no items the root is an empty node.
   */
  public final synchronized void build()
  {
    if (built) {
      return;
    }
    root = (itemBoundables.isEmpty()) ? new NodeBoundable() : createHigherLevels(-1, itemBoundables);
    // the item list is no longer needed
    itemBoundables = null;
    built = true;
  }

  /**
   * Creates the parent level for the given level and repeats until a single
   * root remains. The boundables are sorted by x and grouped into vertical
   * slices; each slice is sorted by y and packed into nodes of at most
   * nodeCapacity children.
   */
  public final NodeBoundable createHigherLevels(int level, ArrayList boundablesOfALevel)
  {
    Assert.isTrue(!boundablesOfALevel.isEmpty(), null);
    int newLevel = level + 1;
    Assert.isTrue(!boundablesOfALevel.isEmpty(), null);
    // Example with 25 boundables and capacity 10: minLeafCount is ceil(2.5)=3, sliceCount is
    // ceil(sqrt 3)=2 and sliceCapacity is ceil(25/2)=13, so the slices hold 13 and 12. Packed by y
    // they give nodes of 10+3 and 10+2, and those four parents recurse into one root of four
    // children.
    int minLeafCount = (int) Math.ceil((boundablesOfALevel.size() / (double) nodeCapacity));
    ArrayList sortedChildBoundables = new ArrayList(boundablesOfALevel);
    Collections.sort(sortedChildBoundables, PackedSTRtree.xComparator);
    int sliceCount = (int) Math.ceil(Math.sqrt(minLeafCount));
    int sliceCapacity = (int) Math.ceil(sortedChildBoundables.size() / (double) sliceCount);
    List[] verticalSlices = new List[sliceCount];
    Iterator i = sortedChildBoundables.iterator();
    for (int j = 0; j < sliceCount; j++) {
      verticalSlices[j] = new ArrayList();
      int boundablesAddedToSlice = 0;
      while (i.hasNext() && boundablesAddedToSlice < sliceCapacity) {
        Boundable childBoundable = (Boundable) i.next();
        verticalSlices[j].add(childBoundable);
        boundablesAddedToSlice++;
      }
    }
    Assert.isTrue(sliceCount > 0, null);
    ArrayList parentBoundables = new ArrayList();
    for (int j = 0; j < sliceCount; j++) {
      List childBoundables = verticalSlices[j];
      Assert.isTrue(!childBoundables.isEmpty(), null);
      ArrayList parentBoundablesOfVerticalSlice = new ArrayList();
      parentBoundablesOfVerticalSlice.add(new NodeBoundable());
      ArrayList sortedSlice = new ArrayList(childBoundables);
      Collections.sort(sortedSlice, PackedSTRtree.yComparator);
      for (Iterator k = sortedSlice.iterator(); k.hasNext(); ) {
        Boundable childBoundable = (Boundable) k.next();
        // A new parent opens only when the last one is full, and parents never span slices, so
        // each slice may end with a partly filled node.
        if (((NodeBoundable) parentBoundablesOfVerticalSlice.get(parentBoundablesOfVerticalSlice.size() - 1)).childBoundables.size() == nodeCapacity) {
          parentBoundablesOfVerticalSlice.add(new NodeBoundable());
        }
        NodeBoundable parentBoundable = (NodeBoundable) parentBoundablesOfVerticalSlice.get(parentBoundablesOfVerticalSlice.size() - 1);
        // A parent's bounds are cached from its children on the first getBounds call, so children
        // may only be added before that.
        Assert.isTrue(parentBoundable.bounds == null, null);
        parentBoundable.childBoundables.add(childBoundable);
      }
      parentBoundables.addAll(parentBoundablesOfVerticalSlice);
    }
    if (parentBoundables.size() == 1) {
      return (NodeBoundable) parentBoundables.get(0);
    }
    return createHigherLevels(newLevel, parentBoundables);
  }
  
}
