/*
 * Holds a feature's before and after versions, as UpdateFeatureTask uses them.
 */
package app.task2;

import es.vellanor.ita.crtcyl.core.model.Feature;

public final class FeaturePair {
   public Feature before;
   public Feature after;
}
