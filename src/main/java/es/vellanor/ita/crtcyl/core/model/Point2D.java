package es.vellanor.ita.crtcyl.core.model;

/**
 * Punto en 2 dimensiones (coordenadas de pantalla o de mapa).
 */
public class Point2D {

	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
