/*
 * Runs one filtered search on a table, described by a QueryParams input, and returns the matching
 * entities.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Table;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FilteredQueryTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(FilteredQueryTask.class);

    public FilteredQueryTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        List<Entity> entidades = new ArrayList<>();
        log.debug("init");
        // Null input returns an empty list rather than null.
        if (this.input == null) return entidades;

        try {
            // The DAO is chosen by the table in the params, the same one searched below; failures
            // are rethrown through FragmentHelpers.logAndWrap.
            TableEditionDAO dao = DaoFactory.getInstance(context).getTableDAO(((QueryParams) this.input).table, null);

            QueryParams parametros = (QueryParams) FilteredQueryTask.this.input;
            Table table = parametros.table;
            Filter filter = parametros.filter;
            // Only table and filter are read; offset and limit in QueryParams are not passed,
            // unlike in TableSyncTask.
            entidades = dao.search(table, filter);
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
        log.debug("end");
        return entidades;
    }
}
