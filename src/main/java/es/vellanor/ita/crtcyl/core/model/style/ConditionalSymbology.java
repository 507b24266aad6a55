/*
 * Symbology that carries a condition string. Its scale check accepts every scale and every style,
 * so scale never filters it out.
 */
package es.vellanor.ita.crtcyl.core.model.style;

/**
 * Simbología condicional.
 */
public class ConditionalSymbology extends Symbology {

    protected String condition;

    public String getCondition() {
        return condition;
    }

    @Override
    public boolean isScaleInRange(double scale, Style2D style){
        return true;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
