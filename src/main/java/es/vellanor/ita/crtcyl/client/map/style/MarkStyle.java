/*
 * Style2D for point marks with a generic color, a rotation and an image URL. The three-argument
 * constructor also sets the transparency field inherited from Style2D. The no-argument form leaves
 * color and image URL null and rotation 0.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;

public class MarkStyle<T> extends Style2D {
	private String imageURL;

	protected T color;

	private double rotation;

	public MarkStyle(T color, double rotation, double transparency) {
		super();
		this.color = color;
		this.rotation = rotation;
		this.transparency = transparency;
	}

	public MarkStyle() {
	}

	public T getColor() {
		return color;
	}

	public String getImageURL() {
		return imageURL;
	}

	public double getRotation() {
		return rotation;
	}

	public void setColor(T color) {
		this.color = color;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
