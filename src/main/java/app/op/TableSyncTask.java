/*
 * Fetches one slice of a table's entities: the DAO for the QueryParams table runs a search with
 * its filter, offset and limit, and the resulting list is returned.
 */
package app.op;

import app.dialog.FragmentHelpers;

import androidx.fragment.app.FragmentActivity;

import es.vellanor.ita.crtcyl.core.model.Entity;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TableSyncTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(TableSyncTask.class);

    /**
     * Takes a FragmentActivity, passed on as the task context.
     */
    public TableSyncTask(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Object run() throws ServiceException {
        List<Entity> entidades = new ArrayList<>();

        log.debug("init");
        // Null input returns the empty list.
        if (this.input == null) return entidades;

        try {
            // Any failure, including input that is not a QueryParams, is logged and rethrown
            // through FragmentHelpers.logAndWrap instead of returning a partial list.
            TableEditionDAO dao = DaoFactory.getInstance(this.context).getTableDAO(((QueryParams) this.input).table, null);
            QueryParams params = (QueryParams) this.input;
            entidades = dao.search(params.table, params.filter, params.offset, params.limit);
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
        log.debug("end");
        return entidades;
    }
}
