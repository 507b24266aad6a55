/*
 * Given a Feature, returns its label text and a JTS Point to place it.
 */
package es.vellanor.ita.crtcyl.client.map.action;

import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.core.model.Feature;

public interface GestorLabel {

	public String calculateText(Feature f);
	
	
	public Point calculatePosition(Feature f);
	
	
	
}
