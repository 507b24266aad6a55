/*
 * Plain mutable holder pairing a feature with a title and a description.
 */
package app.task2;

import es.vellanor.ita.crtcyl.core.model.Feature;

public final class FeatureRecord {
    public String description;
    public String title;
    public Feature feature;

}
