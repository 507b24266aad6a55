/*
 * Immutable integer progression whose constructor moves last back onto the step grid, so that
 * stepping from first lands on last exactly. The iterator relies on that to stop.
 */
package intrange;

import java.util.Iterator;

public abstract class IntProgression implements Iterable<Integer> {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE is refused because negating it overflows back to itself.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }

        this.first = first;
        if (step > 0) {
            if (first < last) {
                // Pull the last element back onto the progression
                int lastMod = last % step;
                if (lastMod < 0) lastMod += step;
                int firstMod = first % step;
                if (firstMod < 0) firstMod += step;
                int diff = (lastMod - firstMod) % step;
                last -= diff < 0 ? diff + step : diff;
            }
        }
        else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (first > last) {
                // Mirror case for negative steps. First 10, last 0 and step -3 give firstMod 1,
                // lastMod 0 and diff 1, so last becomes 1 and the elements are 10, 7, 4, 1.
                int negStep = -step;
                int firstMod = first % negStep;
                if (firstMod < 0) firstMod += negStep;
                int lastMod = last % negStep;
                if (lastMod < 0) lastMod += negStep;
                int diff = (firstMod - lastMod) % negStep;
                last += diff < 0 ? diff + negStep : diff;
            }
        }

        this.last = last;
        this.step = step;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
