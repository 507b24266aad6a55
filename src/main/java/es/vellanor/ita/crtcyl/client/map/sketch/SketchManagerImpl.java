/*
 * Keeps sketches in a HashMap keyed by Action, so each action holds at most one sketch and
 * setSketch replaces any earlier one. cleanSketch removes an entry, while cleanAll only resets the
 * owning tools and leaves every entry in place.
 */
package es.vellanor.ita.crtcyl.client.map.sketch;

import es.vellanor.ita.crtcyl.client.map.action.Action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.map.tools2.MapTool;

public class SketchManagerImpl implements SketchManager {
	/**
	 * getSketches hands out this same map, so changes made through it affect the manager.
	 */
	private final Map<Action, Sketch> sketches = new HashMap<Action, Sketch>();

	public void cleanAll() {
		MapTool mapTool;
		// the actions that own a sketch are map tools; reset each of them
		for (Iterator iterator = sketches.keySet().iterator(); iterator.hasNext();) {
			mapTool = (MapTool) iterator.next();
			mapTool.reset();
		}
	}

	public void cleanSketch(Action actionWithSketch) {
		sketches.remove(actionWithSketch);
	}

	public Sketch getSketch(Action actionSketch) {
		return sketches.get(actionSketch);
	}

	public Map<Action, Sketch> getSketches() {
		return sketches;
	}

	public void setSketch(Action action, Sketch sketch) {
		sketches.put(action, sketch);
	}

}
