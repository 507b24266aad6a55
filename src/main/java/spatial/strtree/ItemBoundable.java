package spatial.strtree;

import com.vividsolutions.jts.index.strtree.Boundable;

import java.io.Serializable;

/**
 * A leaf of an {@link AbstractPackedRtree}. The leaf bounds and leaf item are
 * specified in the constructor.
 */
public final class ItemBoundable implements Boundable, Serializable
{
	/**
	 * Both fields are fixed at construction.
	 */
	public final Object item;
  /**
   * The tree casts bounds to Envelope, so it must be one.
   */
  public final Object bounds;
  /**
   * Constructs a {@link ItemBoundable}.
   *
   * @param bounds
   *          the bounds of the item
   * @param item
   *          the item itself
   */
  public ItemBoundable(Object bounds, Object item)
  {
    this.bounds = bounds;
    this.item = item;
  }

  @Override
  public Object getBounds()
  {
    return bounds;
  }


}
