/*
 * Inclusive integer range with step 1, so the parent's last-element alignment leaves endInclusive
 * unchanged.
 */
package intrange;

public final class IntRange extends IntProgression {

    static {
        new IntRange(1, 0);
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, so 5..1 equals 3..0. Non-empty
            // ranges need the same first and last.
            if (isEmpty() && ((IntRange)other).isEmpty()) return true;

            IntProgression other2 = (IntRange)other;
            if (this.first != other2.first) return false;
            if (this.last != other2.last) return false;

            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Empty ranges share -1, matching equals. Otherwise 2..5 hashes to 2*31+5 = 67.
        if (isEmpty()) return -1;
        return ((this.first * 31) + this.last);
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(first).append("..").append(last).toString();
    }
}
