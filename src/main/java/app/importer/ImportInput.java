/*
 * Carries the text lines and target table consumed by LineImportTask.
 */
package app.importer;

import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.List;

public final class ImportInput {
    public List items;
    public Table table;
}
