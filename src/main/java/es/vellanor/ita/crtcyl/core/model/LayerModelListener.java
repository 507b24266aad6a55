/*
 * Callback contract for layer changes: add, update and delete of single features or lists, plus an
 * argument-free commit signal.
 */
package es.vellanor.ita.crtcyl.core.model;

import java.util.List;

public interface LayerModelListener {
	public void notifyAdd(Feature feature);

	public void notifyDelete(Feature feature);

	public void notifyUpdate(Feature feature);

	public void notifyAdd(List<Feature> features);

	public void notifyUpdate(List<Feature> features);

	public void notifyDelete(List<Feature> features);

	public void notifyCommit();
}
