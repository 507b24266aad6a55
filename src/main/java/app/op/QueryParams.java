/*
 * Mutable holder for a table search: table, filter, plus offset and limit that TableSyncTask
 * passes on.
 */
package app.op;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Table;

public final class QueryParams {

    public int offset;
    public int limit;
    public Table table;
    public Filter filter;
}
