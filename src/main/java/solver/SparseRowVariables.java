/*
 * Sparse coefficient row for a LinearEquation, stored as a singly linked list threaded through
 * three parallel arrays. keys hold variable ids, values hold the coefficients, and nextIndexes
 * hold the following slot; the chain starts at head and ends at −1. Insertions link each entry
 * after the last node with a smaller id, so a sorted chain stays in ascending-id order. Free slots
 * are found through the tail/full bookkeeping or by a scan for key −1, and the arrays double when
 * none is free. Ids are turned back into variables through the cache, and every add or removal
 * adjusts the variable's usageCount.
 */
package solver;

import app.map.ui.LayerMenuHelper;

import java.util.Arrays;

public final class SparseRowVariables implements RowVariables {
	public final LinearEquation owner;
	/**
	 * cache.extras is read as a SolverVariable array indexed by id, which is how stored keys
	 * become variables again.
	 */
	public final LayerMenuHelper cache;
    /**
     * Number of items in this linked list
     */
    public int size = 0;
    /**
     * The maximum capacity of this linked list
     */
    public int capacity = 8;
    /**
     * As we use this data-structure, we keep track of the last item index
     */
    public int tail = -1;
    /**
     * As we use this data-structure, we keep track of the first item index
     */
    public int head = -1;
    /**
     * Whether the arrays have been filled up at least once
     */
    public boolean full = false;
    /**
     * The keys of this linked list
     */
    public int[] keys = new int[capacity];
    /**
     * The corresponding next indices in the linked list
     */
    public int[] nextIndexes = new int[capacity];
    /**
     * The values of this linked list
     */
    public float[] values = new float[capacity];

    public SparseRowVariables(LinearEquation equation,LayerMenuHelper variableCache) {
        owner = equation;
        cache = variableCache;
    }
        /**
         * The index counts entries in chain order, not raw array slots, and an index past the end
         * returns 0. Each call walks from head, so looping over getValueAt and getVariable
         * together costs quadratic time.
         */
        @Override
        public final float getValueAt(int index) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            if (counter == index) {
                return values[current];
            }
            current = nextIndexes[current];
            counter++;
        }
        return 0;
    }

    @Override
    public final void negate() {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            values[current] *= -1;
            current = nextIndexes[current];
            counter++;
        }
    }

    @Override
    public final void divideBy(float value) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            values[current] /= value;
            current = nextIndexes[current];
            counter++;
        }
    }

    @Override
    public final boolean hasVariable(SolverVariable variable) {
        int current = head;
        if (current == -1) {
            return false;
        }
        int counter = 0;
        while (current != -1 && counter < size) {
            if (keys[current] == variable.id) {
                return true;
            }
            current = nextIndexes[current];
            counter++;
        }
        return false;
    }

    /**
     * Returns 0 both for an absent variable and for no match, so callers cannot tell absence from
     * a zero coefficient.
     */
    @Override
    public final float getVariableValue(SolverVariable variable) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            if (keys[current] == variable.id) {
                return values[current];
            }
            current = nextIndexes[current];
            counter++;
        }
        return 0;
    }

    /**
     * For each entry still in the row, looks the variable up through cache.extras and detaches the
     * owner from it, then resets head, tail, full and size. The arrays keep their contents and
     * their capacity.
     */
    @Override
    public final void clear() {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            SolverVariable variable = ((SolverVariable[]) cache.extras)[keys[current]];
            if (variable != null) {
                variable.removeFromRow(owner);
            }

            current = nextIndexes[current];
            counter++;
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    /**
     * Sets the coefficient of a variable; a zero coefficient removes the variable.
     */
    @Override
    public final void addVariable(SolverVariable variable, float value) {
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        // Empty chain: the entry always goes into slot 0 and becomes the whole list.
        if (head == -1) {
            head = 0;
            values[head] = value;
            keys[head] = variable.id;
            nextIndexes[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= keys.length) {
                    full = true;
                    tail = keys.length - 1;
                }
            }
            return;
        }
        int current = head;
        int counter = 0;
        int previous = -1;
        // A single pass both overwrites an existing coefficient (addVariableValue accumulates
        // instead) and records the last node with a smaller id, which becomes the insertion
        // predecessor.
        while (current != -1 && counter < size) {
            if (keys[current] == variable.id) {
                values[current] = value;
                return;
            }
            if (keys[current] < variable.id) {
                previous = current;
            }
            current = nextIndexes[current];
            counter++;
        }

        // The default slot is the one after tail. Once the arrays have been full, tail marks the
        // slot freed most recently, and that slot is reused only if its key is −1.
        int nextAvailable = tail + 1;
        if (full) {
            if (keys[tail] != -1) {
                nextAvailable = keys.length;
            } else {
                nextAvailable = tail;
            }
        }

        // If the chosen slot is out of range but fewer than capacity entries are live, the first
        // slot whose key is −1 is taken instead.
        if (nextAvailable >= keys.length && size < keys.length) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == -1) {
                    nextAvailable = i;
                    break;
                }
            }
        }

        // No free slot: all three arrays double and the entry goes at the old length. Example:
        // capacity 8 with 8 live entries grows to 16, the entry goes to slot 8, and tail ends at 8
        // after the increment below.
        if (nextAvailable >= keys.length) {
            nextAvailable = keys.length;
            capacity *= 2;
            full = false;
            tail = nextAvailable - 1;
            values = Arrays.copyOf(values, capacity);
            keys = Arrays.copyOf(keys, capacity);
            nextIndexes = Arrays.copyOf(nextIndexes, capacity);
        }
        keys[nextAvailable] = variable.id;
        values[nextAvailable] = value;
        if (previous != -1) {
            nextIndexes[nextAvailable] = nextIndexes[previous];
            nextIndexes[previous] = nextAvailable;
        } else {
            nextIndexes[nextAvailable] = head;
            head = nextAvailable;
        }

        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        if (size >= keys.length) {
            full = true;
        }
        if (tail >= keys.length) {
            full = true;
            tail = keys.length - 1;
        }
    }

    /**
     * Adds value to the existing coefficient instead of replacing it. Increments inside ±0.001 are
     * ignored, and a sum that lands inside that band is snapped to 0 and unlinked. Example:
     * existing 0.5 plus −0.4995 gives 0.0005, so the entry is dropped. New entries are inserted
     * the same way as in addVariable.
     */
    @Override
    public final void addVariableValue(SolverVariable variable, float value, boolean removeFromDefinition) {
        if (value > -0.001f && value < 0.001f) {
            return;
        }
        if (head == -1) {
            head = 0;
            values[head] = value;
            keys[head] = variable.id;
            nextIndexes[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= keys.length) {
                    full = true;
                    tail = keys.length - 1;
                }
            }
            return;
        }
        int current = head;
        int counter = 0;
        int previous = -1;
        while (current != -1 && counter < size) {
            if (keys[current] == variable.id) {
                float v = values[current] + value;
                if (v > -0.001f && v < 0.001f) {
                    v = 0;
                }
                values[current] = v;
                if (v == 0) {
                    if (current == head) {
                        head = nextIndexes[current];
                    } else {
                        nextIndexes[previous] = nextIndexes[current];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(owner);
                    }
                    if (full) {
                        tail = current;
                    }
                    variable.usageCount--;
                    size--;
                }

                return;
            }
            if (keys[current] < variable.id) {
                previous = current;
            }
            current = nextIndexes[current];
            counter++;
        }

        int nextAvailable = tail + 1;
        if (full) {
            if (keys[tail] != -1) {
                nextAvailable = keys.length;
            } else {
                nextAvailable = tail;
            }
        }

        if (nextAvailable >= keys.length && size < keys.length) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == -1) {
                    nextAvailable = i;
                    break;
                }
            }
        }

        if (nextAvailable >= keys.length) {
            nextAvailable = keys.length;
            capacity *= 2;
            full = false;
            tail = nextAvailable - 1;
            values = Arrays.copyOf(values, capacity);
            keys = Arrays.copyOf(keys, capacity);
            nextIndexes = Arrays.copyOf(nextIndexes, capacity);
        }
        keys[nextAvailable] = variable.id;
        values[nextAvailable] = value;
        if (previous != -1) {
            nextIndexes[nextAvailable] = nextIndexes[previous];
            nextIndexes[previous] = nextAvailable;
        } else {
            nextIndexes[nextAvailable] = head;
            head = nextAvailable;
        }

        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        if (tail >= keys.length) {
            tail = keys.length - 1;
            full = true;
        }
    }


    /**
     * Maps the index-th entry in chain order back to its SolverVariable through cache.extras, and
     * returns null past the end.
     */
    @Override
    public final SolverVariable getVariable(int index) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            if (counter == index) {
                return ((SolverVariable[]) cache.extras)[keys[current]];
            }
            current = nextIndexes[current];
            counter++;
        }
        return null;
    }

    @Override
    public final int size() {
        return size;
    }

    /**
     * Unlinks the variable's entry, sets its key to −1 and returns its coefficient, or 0 if the
     * variable is absent. Once the arrays have been full, tail points at the freed slot so the
     * next insertion reuses it. The owner is removed from the variable's rows only when
     * removeFromDefinition is true.
     */
    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromDefinition) {
        int current = head;
        if (current == -1) {
            return 0;
        }
        int counter = 0;
        int previous = -1;

        while (current != -1 && counter < size) {
            if (keys[current] == variable.id) {
                // match
                if (current == head) {
                    head = nextIndexes[current];
                } else {
                    nextIndexes[previous] = nextIndexes[current];
                }
                if (removeFromDefinition) {
                    variable.removeFromRow(owner);
                }
                variable.usageCount--;
                size--;
                keys[current] = -1;
                if (full) {
                    tail = current;
                }
                return values[current];
            }
            previous = current;
            current = nextIndexes[current];
            counter++;
        }
        return 0;
    }


    /**
     * Replaces definition's pivot p with p's terms. With c the coefficient of p here, p is removed
     * and each definition term k·v is added as c·k·v through addVariableValue, so matching terms
     * merge and near-zero sums vanish. Returns c so the caller can scale the constant. Example: 2p
     * + x with p = 3x − y becomes 7x − 2y.
     */
    @Override
    public final float substitute(LinearEquation definition, boolean removeFromDefinition) {
        float value = getVariableValue(definition.pivotVariable);
        removeVariable(definition.pivotVariable, removeFromDefinition);
        RowVariables definitionVariables = definition.rowVariables;
        int definitionSize = definitionVariables.size();
        for (int i = 0; i < definitionSize; i++) {
            SolverVariable variable = definitionVariables.getVariable(i);
            float value2 = definitionVariables.getVariableValue(variable);
            addVariableValue(variable, value2 * value, removeFromDefinition);
        }

        return value;
    }

    /**
     * Lists entries in chain order as " -> value : variable" pairs. Example: 1.0 on P then −2.0 on
     * Q prints " -> 1.0 : P -> -2.0 : Q", where P and Q are the variables' own text.
     */
    @Override
    public String toString() {
        String result = "";
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            result += " -> ";
            result += values[current] + " : ";
            result += ((SolverVariable[]) cache.extras)[keys[current]];
            current = nextIndexes[current];
            counter++;
        }
        return result;
    }

}
