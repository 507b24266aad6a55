/*
 * Contract for storing a Sketch per Action, and for reading, replacing or removing one, or
 * cleaning all of them.
 */
package es.vellanor.ita.crtcyl.client.map.sketch;

import es.vellanor.ita.crtcyl.client.map.action.Action;

import java.util.Map;

public interface SketchManager {
	public void cleanAll();

	public void cleanSketch(Action action);

	public Sketch getSketch(Action action);

	public Map<Action, Sketch> getSketches();

	public void setSketch(Action action, Sketch sketch);
}
