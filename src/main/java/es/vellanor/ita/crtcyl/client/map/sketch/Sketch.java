/*
 * Plain holder for what one sketch draws: a list of JTS geometries, a list of labels, a symbology
 * name for the shapes, another for vertices, and a vertex-display flag. Both lists start empty.
 * The getters return the live lists, so callers can add to them in place, while the setters swap
 * in the given list.
 */
package es.vellanor.ita.crtcyl.client.map.sketch;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Label;

import java.util.ArrayList;

public class Sketch {

	/**
	 * Stays false until setMuestraVertices is called.
	 */
	private boolean muestraVertices;
	private String simbologia;
	private String simbologiaVertice;

	private ArrayList<Geometry> geometrias = new ArrayList<Geometry>();
	private ArrayList<Label> etiquetas = new ArrayList<Label>();

	public ArrayList<Label> getEtiquetas() {
		return etiquetas;
	}

	public ArrayList<Geometry> getGeometrias() {
		return geometrias;
	}

	public String getSimbologia() {
		return simbologia;
	}

	public String getSimbologiaVertice() {
		return simbologiaVertice;
	}

	public boolean isMuestraVertices() {
		return muestraVertices;
	}

	public void setEtiquetas(ArrayList<Label> etiquetas) {
		this.etiquetas = etiquetas;
	}

	public void setGeometrias(ArrayList<Geometry> geometrias) {
		this.geometrias = geometrias;
	}

	public void setMuestraVertices(boolean muestraVertices) {
		this.muestraVertices = muestraVertices;
	}

	public void setSimbologia(String simbologia) {
		this.simbologia = simbologia;
	}

	public void setSimbologiaVertice(String simbologiaVertice) {
		this.simbologiaVertice = simbologiaVertice;
	}

}
