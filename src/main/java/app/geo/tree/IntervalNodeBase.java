package app.geo.tree;

import app.geo.interval.BoundedIntervalNode;
import app.geo.interval.Interval;

/**
 * Base of the nodes of an interval index: each node has two child slots, the lower and the
 * upper half.
 */
public abstract class IntervalNodeBase {

    /**
     * Kind of node given by the subclass.
     */
    public final int kind;

    /**
     * Child slots: 0 the lower half, 1 the upper half.
     */
    public final Object subnodes = new BoundedIntervalNode[2];

    public IntervalNodeBase(int kind) {
        this.kind = kind;
    }

    /**
     * Slot of the child that wholly holds the interval when split at centre: 0 when it lies at or
     * below centre, 1 when at or above it, -1 when it spans centre.
     */
    public static int getSubnodeIndex(Interval interval, double centre) {
        int subnodeIndex = -1;
        if (interval.min >= centre) subnodeIndex = 1;
        if (interval.max <= centre) subnodeIndex = 0;
        return subnodeIndex;
    }

    public abstract boolean isSearchMatch(Interval searchInterval);
}
