/*
 * Keeps the features changed since the last commit, keyed by feature id, by acting as a layer
 * model listener. Adds and updates store the newest feature under its id and set the modified
 * flag, while deletes only drop the id. notifyCommit empties the map and clears the flag.
 */
package es.vellanor.ita.crtcyl.client.controller;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.LayerModelListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionManager implements LayerModelListener {

	private Map<String, Feature> featureMap = new HashMap<String, Feature>();
	/**
	 * Set by any add or update, even with an empty list, and cleared only by notifyCommit.
	 */
	private boolean featuresModificadas=false;

	public void notifyAdd(Feature feature) {
		addFeature(feature);
		featuresModificadas=true;
	}

	public void notifyDelete(Feature feature) {
		removeFeature(feature);
	}

	public void notifyUpdate(Feature feature) {
		addFeature(feature);
		featuresModificadas=true;
	}

	public void notifyAdd(List<Feature> featureList) {
		for (Feature feature : featureList) {
			addFeature(feature);
		}
		featuresModificadas=true;
	}

	public void notifyDelete(List<Feature> featureList) {
		for (Feature feature : featureList) {
			removeFeature(feature);
		}
	}

	public void notifyUpdate(List<Feature> featureList) {
		for (Feature feature : featureList) {
			addFeature(feature);
		}
		featuresModificadas=true;
	}

	/**
	 * A later notice for the same id replaces the earlier feature, so the map keeps one entry per
	 * id.
	 */
	private void addFeature(Feature feature) {
		removeFeature(feature);
		this.featureMap.put(feature.getId(), feature);
	}

	private void removeFeature(Feature feature) {
		this.featureMap.remove(feature.getId());
	}

	/**
	 * Once the map is null, any later notify, lookup or commit throws NullPointerException.
	 */
	public void destroy() {
		featureMap.clear();
		featureMap = null;
	}

	public Feature getFeatureInMap(String id){
		return featureMap.get(id);
	}

	/**
	 * Hands out the live map, so a later commit empties what callers hold.
	 */
	public Map<String, Feature> getTransaction() {
		return featureMap;
	}

	public boolean isFeaturesModificadas(){
		return featuresModificadas;
	}

	public void notifyCommit()
	{
		featureMap.clear();
		featuresModificadas=false;
	}

}
