/*
 * Style2D for text, with a color of generic type T, a font of generic type S and a rotation. It
 * has no constructor, so color and font start null and rotation starts at 0 until the setters run.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;

public class TextStyle<T, S> extends Style2D {
	private T color;

	private S font;

	private double rotation;

	public T getColor() {
		return color;
	}

	public S getFont() {
		return font;
	}

	public double getRotation() {
		return rotation;
	}

	public void setColor(T color) {
		this.color = color;
	}

	public void setFont(S font) {
		this.font = font;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

}
