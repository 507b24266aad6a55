/*
 * Carries ids, target layer and configuration key consumed by RecintoImportTask.
 */
package app.importer;

import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.List;

public final class SelectionInput {
    public List ids;
    public Layer layer;
    public String dbKey;
}
