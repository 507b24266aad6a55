package app.geo.tree;

import com.vividsolutions.jts.geom.Envelope;

import app.geometry.CoordinateTree;

/**
 * Action run on the segments of a coordinate tree that a query envelope may touch
 * (CoordinateTree.queryIntersecting). envelope is the scratch envelope of the search.
 */
public abstract class ButtonClickListener {
    public final Envelope envelope = new Envelope();

    /**
     * Called for segment index of the tree (coordinates index and index+1).
     */
    public abstract void visitSegment(CoordinateTree tree, int index);
}
