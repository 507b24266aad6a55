/*
 * Clears one table by calling deleteAll on the DAO fetched for that same table, and returns TRUE
 * once it succeeds.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.core.model.Table;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TableOperationTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(TableOperationTask.class);

    public TableOperationTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        Boolean result = Boolean.FALSE;
        log.debug("init");
        // Null input returns FALSE; any failure, such as input that is not a Table, is logged and
        // rethrown through FragmentHelpers.logAndWrap.
        if (this.input == null) return result;
        try {
            TableEditionDAO dao = DaoFactory.getInstance(context).getTableDAO(((Table) this.input), null);
            Table table = (Table) TableOperationTask.this.input;
            dao.deleteAll(table);
            result = Boolean.TRUE;
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
        log.debug("end");
        return result;
    }

}
