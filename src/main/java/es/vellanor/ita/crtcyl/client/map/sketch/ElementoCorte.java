/*
 * Holds a list of JTS polygons and a boolean flag on top of ElementoEdicion. The list starts
 * empty, and the setter replaces the list reference rather than adding to it.
 */
package es.vellanor.ita.crtcyl.client.map.sketch;

import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;

public class ElementoCorte extends ElementoEdicion {
	private ArrayList<Polygon> arrayPol = new ArrayList<Polygon>();
	private boolean cortable;

	public ArrayList<Polygon> getArrayPol() {
		return arrayPol;
	}

	public boolean isCortable() {
		return cortable;
	}

	public void setArrayPol(ArrayList<Polygon> arrayPol) {
		this.arrayPol = arrayPol;
	}

	public void setCortable(boolean cortable) {
		this.cortable = cortable;
	}

}
