package geometry.segment;

import app.geometry.CoordinateTree;
import app.geometry.ScratchGeometry;

/**
 * Action run on the pairs of segments of two coordinate trees whose ranges overlap
 * (CoordinateTree.findIntersectingPairs). envelopeA and envelopeB are the scratch envelopes of
 * the search.
 */
public abstract class StreamUtils extends ScratchGeometry {

    /**
     * Called for segment i of tree a (coordinates i and i+1) and segment j of tree b.
     */
    public abstract void visitPair(CoordinateTree a, int i, CoordinateTree b, int j);
}
