/*
 * Computes, in its constructor, the smallest interval of power-of-two width, aligned to a multiple
 * of that width, that contains a given interval. The width's exponent is left in exponent and the
 * bounds in range.
 */
package app.geo.interval;

public final class DyadicRangeFinder {
    public int exponent = 0;
    public Interval range;

    // Finds the smallest aligned power-of-two interval that contains the given one
    public DyadicRangeFinder(Interval interval){
        long sigBits = Double.doubleToLongBits(interval.max - interval.min);
        // Starts one above the binary exponent of the interval's width; e.g. a width of 2.5 has
        // exponent 1, so the first try uses width 4.
        this.exponent = ((int) (sigBits >> 52) & 0x7ff) - 1023 + 1;
        this.range = new Interval();
        while (true)
        {
            // Widths outside the normal double exponent range throw rather than keep doubling.
            if (this.exponent > 1023 || this.exponent < -1022) { throw new IllegalArgumentException("Exponent out of bounds"); }
            long bitsRep = (long) (1023 + this.exponent) << 52;
            double width = Double.longBitsToDouble(bitsRep);

            // Aligns the candidate to the multiple of width at or below interval.min; e.g. [5,
            // 7.5] with width 4 gives [4, 8], which contains it. An interval that crosses the
            // boundary makes the width double for another try.
            double minOffset = Math.floor(interval.min / width) * width;
            this.range.min = minOffset;
            this.range.max = minOffset + width;
            if (this.range.max < this.range.min)
            {
                this.range.max = this.range.min;
                this.range.min = minOffset + width;
            }
            if (this.range.contains(interval))
            {
                break;
            }
            else
            {
                this.exponent += 1;
            }
        }
    }
}
