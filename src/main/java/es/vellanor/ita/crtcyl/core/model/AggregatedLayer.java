package es.vellanor.ita.crtcyl.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Capa que agrupa otras capas. Se pinta pintando cada una de sus capas; en la lista de capas se
 * muestra plegada o desplegada.
 */
public class AggregatedLayer extends Layer {

	private List<Layer> layers = new ArrayList<Layer>();
	private boolean expanded;

	public List<Layer> getLayers() {
		return layers;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
