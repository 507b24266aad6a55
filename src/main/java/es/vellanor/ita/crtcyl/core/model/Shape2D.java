/*
 * Two-dimensional shape stored as two parallel lists, where index i of coordx and coordy together
 * form point i.
 */
package es.vellanor.ita.crtcyl.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa una geometria en 2 dimensiones, mediante una lista de puntos
 *
 */
public class Shape2D {
	List<Double> coordx = null;
	List<Double> coordy = null;

	public Shape2D() {
		coordx = new ArrayList<Double>();
		coordy = new ArrayList<Double>();
	}

	public void addPoint(double x, double y) {
		this.coordx.add(x);
		this.coordy.add(y);
	}

	/**
	 * Keeps the given lists themselves, so later addPoint calls add to the caller's lists, and
	 * null lists make addPoint throw NullPointerException.
	 */
	public Shape2D(List<Double> coordx, List<Double> coordy) {
		this.coordx = coordx;
		this.coordy = coordy;
	}

	public void addPoint(Point2D punto) {
		this.coordx.add(punto.getX());
		this.coordy.add(punto.getY());
	}

	public List<Double> getCoordx() {
		return coordx;
	}

	public List<Double> getCoordy() {
		return coordy;
	}

	/**
	 * Replacing one list alone can leave the two lists with different lengths, breaking the index
	 * pairing.
	 */
	public void setCoordx(List<Double> coordx) {
		this.coordx = coordx;
	}

	public void setCoordy(List<Double> coordy) {
		this.coordy = coordy;
	}

}
