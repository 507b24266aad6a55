/*
 * One row of a linear system, printed as pivot = constant + Σ coefficient·variable, with its terms
 * held in a SparseRowVariables tied to the shared cache. Builders add the terms for a/b/slack
 * relations, getPivotCandidate picks a variable to enter, and setPivotVariable solves the row for
 * that variable. removeVariable and substituteRow fold known values or other rows into this one.
 * When removal, or substitution on a row that has a pivot, leaves no terms, finished and the
 * system's changed flag are set.
 */
package solver;

import app.map.ui.LayerMenuHelper;

import java.util.ArrayList;

public class LinearEquation {
    public SolverVariable pivotVariable = null;
    public float constant = 0;
    public final ArrayList constraints = new ArrayList();
    public boolean finished = false;
    public RowVariables rowVariables;

    public LinearEquation(LayerMenuHelper cache) {
        this.rowVariables = new SparseRowVariables(this, cache);
    }


    public final void addErrorTerms(LinearSystem linearsystem, int i) {
          rowVariables.addVariable(linearsystem.createErrorVariable(i), 1.0F);
          rowVariables.addVariable(linearsystem.createErrorVariable(i), -1.0F);
    }

    /**
     * Adds the terms −a + b + slack and sets the constant to |i|; a negative i flips every sign.
     * Example: i = −5 stores constant 5 and terms a − b − slack. When i = 0 the constant keeps its
     * previous value.
     */
    public final void createRowLessOrEqual(SolverVariable a, SolverVariable b, SolverVariable slack, int i) {
        boolean revert = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                revert = true;
            }

            this.constant = (float)i;
        }

        if (!revert) {
            rowVariables.addVariable(a, -1.0f);
            rowVariables.addVariable(b, 1.0f);
            rowVariables.addVariable(slack, 1.0f);
        } else {
            rowVariables.addVariable(a, 1.0f);
            rowVariables.addVariable(b, -1.0f);
            rowVariables.addVariable(slack, -1.0f);
        }
    }

    /**
     * Same as createRowLessOrEqual except that slack takes the opposite sign: −a + b − slack for i
     * ≥ 0, and a − b + slack with constant −i when i is negative.
     */
    public final void createRowGreaterOrEqual(SolverVariable a, SolverVariable b, SolverVariable slack, int i) {
        boolean revert = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                revert = true;
            }

            this.constant = (float)i;
        }

        if (!revert) {
            rowVariables.addVariable(a, -1.0f);
            rowVariables.addVariable(b, 1.0f);
            rowVariables.addVariable(slack, -1.0f);
        } else {
            rowVariables.addVariable(a, 1.0f);
            rowVariables.addVariable(b, -1.0f);
            rowVariables.addVariable(slack, 1.0f);
        }
    }

    public SolverVariable pickPivot(final boolean[] exclude) {
        return this.getPivotCandidate(exclude, (SolverVariable)null);
    }

    public boolean isEmpty() {
        return this.pivotVariable == null && this.constant == 0.0F && this.rowVariables.size() == 0;
    }

    /**
     * Returns the variable with the most negative coefficient among the terms. It skips variables
     * flagged in exclude (indexed by id), the given variable, and any type other than 3 or 4. Null
     * means no eligible coefficient is below zero; on a tie, the first one found wins. Example: −1
     * (type 3), −4 (type 2) and −2 (type 4) pick the −2 variable.
     */
    public final SolverVariable getPivotCandidate(final boolean[] exclude, final SolverVariable arrayRow) {
        SolverVariable winnerVariable = null;
        SolverVariable currentVariable = null;
        float winnerAmount = 0.0F;
        int currentIndex = 0;
        float currentAmount = 0.0F;

        int variableCount;
        for(variableCount = this.rowVariables.size(); currentIndex < variableCount; ++currentIndex) {
            currentAmount = this.rowVariables.getValueAt(currentIndex);
            if (currentAmount < 0.0F) {
                currentVariable = this.rowVariables.getVariable(currentIndex);
                if ((exclude == null || !exclude[currentVariable.id]) && currentVariable != arrayRow && (currentVariable.type == 3 || currentVariable.type == 4) && currentAmount < winnerAmount) {
                    winnerAmount = currentAmount;
                    winnerVariable = currentVariable;
                }
            }
        }

        return winnerVariable;
    }


    /**
     * Solves the row for variable. Any current pivot first goes back into the terms with
     * coefficient −1 and gets index −1. The coefficient k of variable is then removed, and the
     * constant and all terms are divided by −k. Example: 0 = 6 + 2x − 3y pivoted on y gives y = 2
     * + 0.667x. When k is −1 the division is skipped.
     */
    public final void setPivotVariable(SolverVariable variable) {
		final SolverVariable oldPivotVariable = this.pivotVariable;
		if(oldPivotVariable != null){
			this.rowVariables.addVariable(oldPivotVariable, -1.0F);
			this.pivotVariable.index = -1;
			this.pivotVariable = null;
		}

		float pivotValue = this.rowVariables.removeVariable(variable, true) * -1.0F;
		this.pivotVariable = variable;
		if(pivotValue == 1.0F){
			return;
		}
		this.constant /= pivotValue;
		this.rowVariables.divideBy(pivotValue);
	}

    /**
     * For a restricted variable, the row adds variable.value × coefficient to the constant and
     * then drops the term; null or unrestricted variables are ignored. Example: coefficient 2 and
     * value 5 raise the constant by 10.
     */
    public final void removeVariable(LinearSystem system, SolverVariable variable, boolean valid) {
        if (variable != null && variable.restricted) {
            final float value = this.rowVariables.getVariableValue(variable);
            this.constant += variable.value * value;
            this.rowVariables.removeVariable(variable, valid);
            if (valid) {
                variable.removeFromRow(this);
            }

            if (this.rowVariables.size() == 0) {
                this.finished = true;
                system.changed = true;
            }
        }
    }


    /**
     * Replaces the other row's pivot p in this row with p's definition. substitute returns p's old
     * coefficient c, and c scales the definition's constant added here. Example: 2p with p = 3 + x
     * adds 2x to the terms and 6 to the constant.
     */
    public void substituteRow(LinearSystem system, LinearEquation linearEquation, boolean valid) {
            final float value = this.rowVariables.substitute(linearEquation, valid);
            this.constant += linearEquation.constant * value;
            if(valid){
                linearEquation.pivotVariable.removeFromRow(this);
            }
        if (this.pivotVariable != null && this.rowVariables.size() == 0) {
            this.finished = true;
            system.changed = true;
        }

    }


    /**
     * Renders the row as pivot = constant ± terms. A missing pivot prints as 0, unit coefficients
     * and zero terms are omitted, and 0.0 is printed when nothing follows the equals sign.
     */
    @Override
    public String toString() {
        String result = this.pivotVariable == null?"0":"" + this.pivotVariable;
        result = result + " = ";
        boolean written = false;
        if (this.constant != 0.0F) {
            result = result + this.constant;
            written = true;
        }

        int i = 0;

        for(int count = this.rowVariables.size(); i < count; ++i) {
            final SolverVariable v = this.rowVariables.getVariable(i);
            if(v != null){
                float value = this.rowVariables.getValueAt(i);
                if(value != 0.0F){
                    String word = v.toString();
                    if(!written){
                        if(value < 0.0F){
                            result = result + "- ";
                            value *= -1.0F;
                        }
                    } else if(value > 0.0F){
                        result = result + " + ";
                    } else {
                        result = result + " - ";
                        value *= -1.0F;
                    }

                    if(value == 1.0F){
                        result = result + word;
                    } else {
                        result = result + value + " " + word;
                    }

                    written = true;
                }
            }
        }

        if(!written) {
            result = result + "0.0";
        }

        return result;
    }
}
