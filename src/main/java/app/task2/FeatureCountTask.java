/*
 * Counts the features of a layer that match a filter, as an AsyncTask2 job started with a
 * MapActivity. The input QueryParams supplies the table, cast to a layer, and the filter, and the
 * layer's feature DAO does the counting when it is a LayerSearcher.
 */
package app.task2;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.op.ServiceException;
import app.query.LayerSearcher;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureCountTask extends AsyncTask2<QueryParams, Integer> {
    public static final Log log = LogFactory.getLog(FeatureCountTask.class);
    public FeatureCountTask(MapActivity act) {
        super(act);
    }

    @Override
    public final Integer run() throws ServiceException {
        // -1 is the result both for null input and for a DAO that is not a LayerSearcher, so the
        // value alone does not tell those two cases apart.
        Integer out = -1;
        log.debug("init");
        if (this.input != null) {
            try {
                OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(
                        (VectorialLayer) input.table);
                if (dao instanceof LayerSearcher) {
                    LayerSearcher searcher = (LayerSearcher) dao;
                    out = searcher.count((Layer) input.table, input.filter);
                }
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }

            log.debug("end");
        }

        return out;
    }
}
