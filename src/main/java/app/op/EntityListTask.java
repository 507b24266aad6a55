/*
 * Deletes each entity in its input list through a DAO fetched for that entity's own table, so one
 * list may span several tables.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.core.model.Entity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;

public final class EntityListTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(EntityListTask.class);

    public EntityListTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        Boolean result = Boolean.FALSE;
        log.debug("init");
        if (this.input == null) return result;

        // Null or empty input returns FALSE; null entries are skipped.
        if (((List) this.input).size() == 0) return result;


        try {


            for (Entity entity : (List<Entity>) this.input) {
                if (entity == null) continue;
                TableEditionDAO dao = DaoFactory.getInstance(context).getTableDAO(entity.getTable(), null);
                // Each delete call gets a one-element list, so a failure stops the loop after
                // earlier entities have already been passed to delete, and the exception is
                // rethrown through FragmentHelpers.logAndWrap.
                Collection toDelete = Collections.singletonList(entity);
                dao.delete(toDelete);
            }
            result = Boolean.TRUE;
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }
        log.debug("end");
        return result;
    }
}
