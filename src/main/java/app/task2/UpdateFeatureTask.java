/*
 * Replaces a feature: it deletes the before version, then inserts the after version. Each step
 * uses the DAO resolved for that feature's own layer, so the two versions may belong to different
 * layers. The task returns TRUE once both steps succeed. It returns FALSE without touching the
 * data when the input or either half of the pair is null.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea asíncrona que actualiza una feature de una capa
 */
public final class UpdateFeatureTask extends AsyncTask2<FeaturePair, Boolean> {

    public static final Log LOG = LogFactory.getLog(UpdateFeatureTask.class);

    public UpdateFeatureTask(Context context) {
        super(context);
    }

    //-----------------------------------------------------------------------------------
    // Métodos de las super-clases
    //-----------------------------------------------------------------------------------
    @Override
    public final Boolean run() throws ServiceException {
        Boolean modified = Boolean.FALSE;
        LOG.debug("init");
        if (input != null && input.after != null && input.before != null) {
            try {
                // obtenemos la factory
                CrtDaoFactory factory;
                factory = CrtDaoFactory.getInstance(context);
                // se elimina la anterior
                Feature ftr = input.before;
                VectorialLayer layer = ftr.getLayer();
                // The delete runs before the insert. If either step throws, TRUE is never set and
                // the exception is wrapped and rethrown.
                factory.resolveVectorFeatureDao(layer).delete(ftr);
                // se inserta la nueva
                ftr = input.after;
                layer = ftr.getLayer();
                factory = CrtDaoFactory.getInstance(context);
                factory.resolveVectorFeatureDao(layer).insert(ftr);
                // devolvemos verdadero
                modified = Boolean.TRUE;
            } catch (Exception e) {
                // Any failure, including one from factory lookup, is logged through logAndWrap and
                // thrown as the value it returns.
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
            }
            LOG.debug("end");
        }
        // devolvemos
        return modified;
    }

}
