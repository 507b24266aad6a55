/*
 * Closed numeric interval with public bounds. The two-argument and copy constructors swap reversed
 * ends, so min <= max holds after construction, though the public fields can still be set
 * directly.
 */
package app.geo.interval;

public final class Interval {

    public Interval() {
        this.min = 0.0;
        this.max = 0.0;
    }

    public Interval(double min, double max){
        this.min = min;
        this.max = max;
        if (min > max)
        {
            this.min = max;
            this.max = min;
        }
    }

    public Interval(Interval interval){
        this.min = interval.min;
        this.max = interval.max;
        if (this.min > this.max)
        {
            this.min = interval.max;
            this.max = interval.min;
        }
    }
	
	public double min;
	public double max;

    public final boolean contains(Interval interval) {
        // Endpoints are inclusive, so an interval contains itself.
        return interval.min >= this.min && interval.max <= this.max;
    }

	@Override
	public final String toString(){
		return "[" + this.min + ", " + this.max + "]";
	}
}
