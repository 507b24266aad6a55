/*
 * Iterator over an IntProgression. It returns first, then adds step until it returns finalElement,
 * and then reports no more elements. It relies on last having been aligned to the step.
 */
package intrange;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {

    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // The iterator is empty when first is past last in the step's direction. next then starts
        // at finalElement, so the first nextInt throws NoSuchElementException.
        this.hasNext = (step > 0) ? (first <= last) : (first >= last);
        this.next = hasNext ? first : finalElement;
    }

    @Override
    public final boolean hasNext() {
        return hasNext;
    }

    @Override
    public final Object next(){
        return nextInt();
    }

    public final Object nextInt() {
        int value = next;
        // Reaching finalElement ends iteration instead of stepping, so the addition never runs
        // past last.
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        }
        else {
            next = next + step;
        }
        return value;
    }

    @Override
    public final void remove() {
        // Elements cannot be removed; remove always throws UnsupportedOperationException.
        throwReadOnly();
    }


    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
