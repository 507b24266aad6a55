/*
 * Deletes a list of features from storage one at a time, each through the DAO resolved from that
 * feature's own layer, so one list may mix layers. The task yields false for null or empty input
 * and true once every element has been handled.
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

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureDeleteTask extends AsyncTask2<List<Feature>, Boolean> {
    public static final Log log = LogFactory.getLog(FeatureDeleteTask.class);

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null && this.input.size() != 0) {
            try {
                for (Feature feature : input) {
                    // Null elements are skipped rather than failing the run.
                    if (feature != null) {
                        VectorialLayer layer = feature.getLayer();
                        OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
                        // Each call deletes a one-element list; any exception stops the loop and
                        // is wrapped into a ServiceException.
                        dao.delete(Collections.singletonList(feature));
                    }
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    public FeatureDeleteTask(Context context) {
        super(context);
    }
}
