package es.vellanor.ita.crtcyl.core.config;

import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Especializacion de la configuración que se usa para incluir layers
 */
public class WKSLayerConfiguration extends WKSConfiguration {

	/** The layers. */
	protected Map<String, Layer> layers = null;

	/**
	 * Inlooping to layers, retrieving, because Aggregated return a list
	 * 
	 * @param layer
	 *            to loop
	 * @param id
	 *            the id to find
	 * @return the found layer or null
	 */
	private Layer loopInLayer(Layer layer, String id) {
		// Depth-first search through nested AggregatedLayers. Ids match ignoring case, and the
		// first hit in list order wins.
		Layer ret = null;
		if (layer != null && id != null) {
			if (layer instanceof AggregatedLayer) {
				List<Layer> lstLayers = ((AggregatedLayer) layer).getLayers();
				if (lstLayers != null) {
					for (Layer layer1 : lstLayers) {
						// A matching aggregate is returned itself, before any of its children are
						// searched.
						if (id.equalsIgnoreCase(layer1.getId())) {
							ret = layer1;
							break;
						} else if (layer1 instanceof AggregatedLayer) {
							// A nested aggregate whose own id does not match is searched
							// recursively. The loop stops at the first non-null result.
							ret = loopInLayer(layer1, id);
							if (ret != null) {
								break;
							}
						}
					}
				}
			} else if (id.equalsIgnoreCase(layer.getId())) {
				ret = layer;
			}
		}
		return ret;
	}

	/**
	 * Gets the layers.
	 * 
	 * @return the layers
	 */
	public Map<String, Layer> getLayers() {
		return layers;
	}

	/**
	 * Retrieve layers into workspace
	 * 
	 * @param layerId
	 *            the id to find
	 * @return the found layer or null
	 */
	public Layer retrieveLayer(String layerId) {
		Layer ret = null;
		if (layers != null) {
			Set<String> lstKeys = null;
			if (layerId != null && (lstKeys = layers.keySet()) != null) {
				for (String key : lstKeys) {
					// Map values must not be null, or getId throws on the next line.
					Layer layer = this.layers.get(key);
					// Matching is by layer id, not by map key. Among duplicate ids, the map's
					// iteration order decides which one wins.
					if (layerId.equalsIgnoreCase(layer.getId())) {
						ret = layer;
						break;
					} else {
						// Only aggregates yield a result here. A plain layer that did not match
						// above returns null.
						ret = loopInLayer(layer, layerId);
						if (ret != null) {
							break;
						}
					}

				}
			}
		}
		return ret;
	}

	/**
	 * Sets the layers.
	 * 
	 * @param layers
	 *            the new layers
	 */
	public void setLayers(Map<String, Layer> layers) {
		this.layers = layers;
	}

	@Override
	public String toString() {
		return "@enviroment: " + this.environment + "\n@layers: " + layers;
	}

}
