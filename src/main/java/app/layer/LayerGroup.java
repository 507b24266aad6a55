/*
 * Keeps a layer together with the layers grouped under it; the layer passed to the constructor
 * heads the group and is what getLayer returns.
 */
package app.layer;

import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.ArrayList;

/**
 * Agrupación de capas.
 */
public final class LayerGroup {

    public final ArrayList<Layer> layers = new ArrayList<>();

    public LayerGroup(Layer aLayer) {

        layers.add(aLayer);
    }

    public final Layer getLayer() {

        return layers.get(0);
    }
}
