/*
 * Extends LineStyle with a fill color of the same type T as the line color. Its three-argument
 * constructor sets only fill color and transparency, leaving the inherited color and stroke null.
 */
package es.vellanor.ita.crtcyl.client.map.style;

public class PolygonStyle<T, S, U> extends LineStyle<T, S> {

	private T fillColor;

	public PolygonStyle(T fillColor, U border, double transparency) {
		super();
		this.fillColor = fillColor;
		this.transparency = transparency;
	}

	public PolygonStyle() {
	}

	public T getFillColor() {
		return fillColor;
	}

	public void setFillColor(T fillColor) {
		this.fillColor = fillColor;
	}
}
