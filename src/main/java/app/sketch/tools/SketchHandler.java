/*
 * Lets a tool take a start and end point, then rebuild or empty its sketch in a given
 * SketchManager.
 */
package app.sketch.tools;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;

/**
 * Interfaz para las herramientas que manejan sketches.
 */
public interface SketchHandler {

	public void setStartPoint(LatLng p);

	public void setEndPoint(LatLng p);

	public void updateSketch(SketchManager ms);

	public void clearSketch(SketchManager ms);

}
