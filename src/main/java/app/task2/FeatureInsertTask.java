/*
 * Inserts one feature through the DAO resolved from its layer and returns the feature that
 * insertAndReturn hands back. A null input is returned as null without touching storage; a failed
 * insert is wrapped into a ServiceException.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureInsertTask extends AsyncTask2<Feature, Feature> {
    public static final Log log = LogFactory.getLog(FeatureInsertTask.class);

    @Override
    public final Feature run() throws ServiceException {
        Feature out = this.input;
        log.debug("init");
        if (this.input != null) {
            try {
                VectorialLayer layer = this.input.getLayer();
                OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
                // The caller receives the DAO's returned feature, not necessarily the object it
                // passed in.
                out = dao.insertAndReturn(this.input);
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    public FeatureInsertTask(Context context) {
        super(context);
    }
}
