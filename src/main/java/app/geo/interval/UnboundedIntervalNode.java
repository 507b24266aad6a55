/*
 * Tree node with no bounds of its own: isSearchMatch accepts any search interval, so a search
 * never stops at this node for lack of a match.
 */
package app.geo.interval;

import app.geo.tree.IntervalNodeBase;

public final class UnboundedIntervalNode extends IntervalNodeBase {

	public UnboundedIntervalNode() {
		super(1);
	}

	@Override
	public final boolean isSearchMatch(Interval searchInterval) { return true; }
}
