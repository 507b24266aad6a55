package app.task2;

import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.List;

/**
 * Pair of lists applied by FeatureReplaceTask, deletions first, then insertions.
 */
public final class FeatureChanges {

    /**
     * Elementos a borrar
     */
    public List<Feature> toDelete;

    /**
     * Elementos a insertar
     */
    public List<Feature> toInsert;
}
