/*
 * Checks that a DAO can be opened for each table in its input list, marking each table that
 * succeeds as connected.
 */
package app.op;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import app.dao.DaoFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CheckTableConnectionTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(CheckTableConnectionTask.class);

    public CheckTableConnectionTask(DefaultAlphaActivity activity) {
        super(activity);
    }

    @Override
    public Object run() {
        // Stays TRUE for an empty list; the first DAOException is logged, sets FALSE and stops the
        // loop, so later tables keep their connected flag as it was.
        Boolean connected = Boolean.TRUE;
        // Input must be a non-null list of tables.
        @SuppressWarnings("unchecked")
        List<Table> tables = (List<Table>) this.input;
        for (Table table : tables) {
            try {
                DaoFactory.getInstance(context).getTableDAO(table, null);
                table.setConnected(true);
            } catch (DAOException ex) {
                log.error("Error al comprobar la conexión de la tabla", ex);
                connected = Boolean.FALSE;
                break;
            }
        }
        return connected;
    }
}
