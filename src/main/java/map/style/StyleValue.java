/*
 * A 2D style extended with an arbitrary value and a numeric size.
 */
package map.style;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;

public final class StyleValue extends Style2D {
    public Object value;
    public double size;
}
