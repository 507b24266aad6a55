/*
 * Node of a binary interval tree over a fixed range: each node covers its interval and splits it
 * at mid into a lower child (index 0) and an upper child (index 1), with level dropping by one per
 * step down. find and getOrCreate descend through the child chosen by
 * IntervalNodeBase.getSubnodeIndex relative to mid, and stop when that returns -1. attach places
 * an existing node at the depth its level implies, creating the nodes in between. Children live in
 * the base class's subnodes array, which is cast to BoundedIntervalNode[] here.
 */
package app.geo.interval;

import app.geo.tree.IntervalNodeBase;

import com.vividsolutions.jts.util.Assert;

public final class BoundedIntervalNode extends IntervalNodeBase {

    public final Interval interval;
    public final int level;
    public final double mid;

	public BoundedIntervalNode(int level, Interval interval) {
        super(1);
        this.interval = interval;
		this.level = level;
        // Split point; e.g. an interval [0, 8] has mid 4, so its children cover [0, 4] and [4, 8].
        this.mid = (interval.min + interval.max) / 2;
	}

	@Override
	public final boolean isSearchMatch(Interval searchInterval) {
        double limit0 = this.interval.min;
        double limit1 = this.interval.max;
        // Closed overlap test in which touching endpoints count; e.g. a search of [8, 10] matches
        // a node covering [0, 8].
        return !(searchInterval.min > limit1) && !(searchInterval.max < limit0);
	}

	public final BoundedIntervalNode createChild(int dimension){
        double min;
        double max;
		switch (dimension){
            case 0:
                min = this.interval.min;
                max = this.mid;
                break;
            case 1:
                min = this.mid;
                max = this.interval.max;
                break;
            default:
                min = 0.0;
                max = 0.0;
                break;
        }
        Interval intv = new Interval(min, max);
        return new BoundedIntervalNode(this.level - 1, intv);
    }

    public final IntervalNodeBase find(Interval searchInterval){
		double searchMinOfFirst = this.mid;
        int p = IntervalNodeBase.getSubnodeIndex(searchInterval, searchMinOfFirst);
		// A -1 index stops the search here, and so does a missing child below, so find returns the
		// deepest existing node on the path.
		if (p == -1) return this;
		BoundedIntervalNode childTree = ((BoundedIntervalNode[])this.subnodes)[p];
		if (childTree != null)
			return childTree.find(searchInterval);
		return this;
	}

    public final BoundedIntervalNode getOrCreate(Interval searchInterval) {
        double searchMinOfFirst = this.mid;
        int p = IntervalNodeBase.getSubnodeIndex(searchInterval, searchMinOfFirst);
        // Missing children are created on the way down, so repeated calls with the same interval
        // reach the same node.
        if (p != -1) {
            if (((BoundedIntervalNode[]) this.subnodes)[p] == null) {
                ((BoundedIntervalNode[]) this.subnodes)[p] = this.createChild(p);
            }
            return ((BoundedIntervalNode[]) this.subnodes)[p].getOrCreate(searchInterval);
        }
        return this;
    }

    public final void attach(BoundedIntervalNode boundedIntervalNode){
        Interval insertInterval = boundedIntervalNode.interval;
        // The inserted node's interval must lie inside this node's interval.
        Assert.isTrue((this.interval == null || this.interval.contains(insertInterval)), null);
		double searchMinOfFirst = this.mid;
		int p = IntervalNodeBase.getSubnodeIndex(boundedIntervalNode.interval, searchMinOfFirst);

		// A node one level below becomes the direct child, replacing whatever was in that slot.
		// Otherwise a new intermediate child is created and the node is attached under it
		// recursively, and that new child also replaces any existing one at p.
		if (boundedIntervalNode.level == this.level - 1)
			((BoundedIntervalNode[])this.subnodes)[p] = boundedIntervalNode;
		else {
            BoundedIntervalNode childNode = this.createChild(p);
            childNode.attach(boundedIntervalNode);
            ((BoundedIntervalNode[])this.subnodes)[p] = childNode;
        }
	}
}
