/*
 * Merge input: the surviving target feature and the features merged into it.
 */
package app.task2;

import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.List;

public final class FeatureSelection {
    public Feature target;
    public List<Feature> features;
}
