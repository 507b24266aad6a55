package app.exporting;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Table;

/**
 * Which rows of a table CsvExportTask reads: the table, the filter, and whether the table's
 * definition query applies too.
 */
public final class ExportParams {
    public Table table;
    public Filter filter;
    public boolean exportDefinitionQuery;
}
