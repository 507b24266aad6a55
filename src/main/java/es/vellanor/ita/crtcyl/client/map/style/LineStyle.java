/*
 * Style2D carrying a line color of generic type T and a stroke of generic type S. Both are set
 * through the two-argument constructor or the setters; the no-argument form leaves them null.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;

public class LineStyle<T, S> extends Style2D {
	protected T color;
	public LineStyle(T color, S stroke) {
		super();
		this.stroke = stroke;
		this.color = color;
	}

	public LineStyle() {
	}

	protected S stroke;
	
	
	public T getColor() {
		return color;
	}
	public S getStroke() {
		return stroke;
	}
	
	public void setColor(T color) {
		this.color = color;
	}
	public void setStroke(S stroke) {
		this.stroke = stroke;
	}

	


}
