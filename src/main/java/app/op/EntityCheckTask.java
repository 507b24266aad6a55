/*
 * Writes one entity back through the DAO of its own table as an update, returning TRUE on success.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.core.model.Entity;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EntityCheckTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(EntityCheckTask.class);

    public EntityCheckTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        Boolean result = Boolean.FALSE;
        log.debug("init");
        // Null input returns FALSE; any failure, including input that is not an Entity, is logged
        // and rethrown through FragmentHelpers.logAndWrap.
        if (this.input == null) return result;

        try {
            TableEditionDAO dao = DaoFactory.getInstance(context).getTableDAO(((Entity) this.input).getTable(), null);
            // Same object as the input cast above; the DAO was chosen by that entity's table.
            Entity toSave = (Entity) EntityCheckTask.this.input;
            dao.update(toSave);
            result = Boolean.TRUE;
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
        log.debug("end");
        return result;
    }
}
