package geometry.segment;

/**
 * An interface for visitors which process pairs of segments taken from segment sequences.
 * 
 */
public interface SegmentVisitor {
	
    /**
     * Called once for each pair: segment segIndex0 of s1 with segment segIndex1 of s2.
     */
    void processSegmentPair(SegmentSequence s1, int segIndex0, SegmentSequence s2, int segIndex1);

    /**
     * Reports whether this visitor needs any more pairs.
     */
    boolean isDone();
}
