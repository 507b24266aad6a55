/*
 * Mutable description of a text label: its text, a symbology key, a JTS coordinate and integer X
 * and Y offsets.
 */
package es.vellanor.ita.crtcyl.core.model;

import com.vividsolutions.jts.geom.Coordinate;

public class Label {
	
	private String texto;
	private String simbologia;
	/**
	 * Both offsets default to 0 until set; the text, symbology and point stay null until set.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private Coordinate punto;

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public Coordinate getPunto() {
		return punto;
	}

	public String getSimbologia() {
		return simbologia;
	}

	public String getTexto() {
		return texto;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setPunto(Coordinate punto) {
		this.punto = punto;
	}

	public void setSimbologia(String simbologia) {
		this.simbologia = simbologia;
	}
	
	public void setTexto(String texto) {
		this.texto = texto;
	}
	
}
