package spatial.strtree;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.Boundable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A node of an {@link AbstractPackedRtree}. A node consists of a number of
 * child {@link Boundable}s.
 */
public final class NodeBoundable implements Boundable, Serializable
{
	
	public final ArrayList childBoundables = new ArrayList();

  /**
   * The envelope is cached on the first getBounds call. Children added after that are not
   * reflected in it.
   */
  public Envelope bounds = null;
  @Override
  public Object getBounds()
  {
    if (bounds == null) {
      bounds = createBounds();
    }
   
    return bounds;
  }
  /**
   * Returns a representation of space that encloses this NodeBoundable.
   */
  private Envelope createBounds() {
        // Returns null when there are no children. The first child's envelope is copied, so
        // expanding it leaves the child's own envelope unchanged.
        Envelope bounds = null;
        for (Iterator i = childBoundables.iterator(); i.hasNext();) {
            Boundable childBoundable = (Boundable) i.next();
            if (bounds == null) {
                bounds = new Envelope((Envelope) childBoundable.getBounds());
            } else {
                bounds.expandToInclude((Envelope) childBoundable.getBounds());
            }
        }

        return bounds;
    }
}
