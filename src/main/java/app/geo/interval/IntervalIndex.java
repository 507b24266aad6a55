/*
 * Holds the root of an interval tree, an UnboundedIntervalNode that matches every search, together
 * with a scale factor that starts at 1.0.
 */
package app.geo.interval;

public final class IntervalIndex {
	public double scale = 1.0;

	public final UnboundedIntervalNode root;

	public IntervalIndex()
	{
		this.root = new UnboundedIntervalNode();
	}
}
