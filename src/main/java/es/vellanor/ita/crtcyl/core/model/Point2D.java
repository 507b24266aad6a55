package es.vellanor.ita.crtcyl.core.model;

/**
 * Punto en 2 dimensiones (coordenadas de pantalla o de mapa).
 */
public class Point2D {

	private final double x;
	private final double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
