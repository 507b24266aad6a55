package app.task2;

import es.vellanor.ita.crtcyl.client.map.MapController;
import es.vellanor.ita.crtcyl.client.map.renderer.Renderer;

/** 
 * Renderer, MapController, image size and zoom level of the map view
 */
public final class MapViewState {
	/**
	 * Input of RefreshLayersCommand, which reads every field without null checks.
	 */
	public float zoomLevel;
	public Renderer renderer;
	public MapController mapController;
	public int width;
	public int height;
}
