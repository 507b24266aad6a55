package app.task2;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.List;

/**
 * Input pairing the features to process with the layer they are processed against.
 */
public final class LayerFeatures {

    /**
     * Lista de features
     */
    public List<Feature> features;

    /**
     * Capa sobre la que se opera
     */
    public Layer layer;

}
