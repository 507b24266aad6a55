/*
 * Deletes all features of one vectorial layer through whichever deleteAll its resolved DAO offers.
 * Null input yields false; otherwise the result is true unless an exception is wrapped into a
 * ServiceException.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.photos.dao.impl.AbstractPhotoDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LayerDeleteAllTask extends AsyncTask2<VectorialLayer, Boolean> {
    public static final Log log = LogFactory.getLog(LayerDeleteAllTask.class);

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null) {
            try {
                OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(this.input);
                // BaseSpatiaLiteFeatureDAO is tested first, so a DAO of both kinds uses that
                // deleteAll. A DAO of neither kind deletes nothing, yet the task still reports
                // true.
                if (dao instanceof BaseSpatiaLiteFeatureDAO) {
                    ((BaseSpatiaLiteFeatureDAO) dao).deleteAll((VectorialLayer) this.input);
                } else if (dao instanceof AbstractPhotoDAO) {
                    ((AbstractPhotoDAO) dao).deleteAll((VectorialLayer) this.input);
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }

            log.debug("end");
        }

        return out;
    }

    public LayerDeleteAllTask(Context context) {
        super(context);
    }
}
