/*
 * Inserts one entity through the DAO of its table and returns that same entity object, or null for
 * null input rather than a Boolean.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.core.model.Entity;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EntityOperationTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(EntityOperationTask.class);

    public EntityOperationTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        log.debug("init");
        if (this.input == null) return null;
        try {
            TableEditionDAO dao = DaoFactory.getInstance(context).getTableDAO(((Entity) this.input).getTable(), null);
            Entity toSave = (Entity) EntityOperationTask.this.input;
            // Failures, including input that is not an Entity, are logged and rethrown through
            // FragmentHelpers.logAndWrap, so a null result only ever means no input.
            dao.insert(toSave);
            log.debug("end");
            return toSave;
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
    }
}
