/*
 * Runs a paged search on a vector layer, taking the table, filter, offset and limit from a
 * QueryParams input. If the layer defines its own list-view SQL, the search uses it. Otherwise it
 * uses the plain filtered search. It returns an empty list when the input is null or the resolved
 * DAO is not a LayerSearcher.
 */
package app.task2;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.op.ServiceException;
import app.query.LayerSearcher;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Busca las entidades que cumplen las condiciones expresadas por el DAO
 */
public final class ListSearchTask extends AsyncTask2 {

    public static final Log LOG = LogFactory.getLog(ListSearchTask.class);

    // ---------------------------------------------------------------------------------------------
    // Constructores
    // ---------------------------------------------------------------------------------------------
    public ListSearchTask(MapActivity act) {
        super(act);
    }

    // ---------------------------------------------------------------------------------------------
    // Métodos heredados de AsyncTask2
    // ---------------------------------------------------------------------------------------------
    @Override
    public final Object run() throws ServiceException {
        List<Feature> features = new ArrayList<Feature>();
        LOG.debug("init");
        if (input != null) {
            try {
                // obtenemos el DAO
                VectorialLayer layer = (VectorialLayer) ((QueryParams) input).table;
                OverlapFeatureDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
                // Only DAOs that implement LayerSearcher support paged search. Any other DAO
                // leaves the list empty, and no error is raised.
                if (dao instanceof LayerSearcher){

                    String sql = layer.getSqlAsListView();
                    // A non-null list-view SQL selects the overload that runs that query. For
                    // example, a layer with no list SQL goes to the five-argument form with just
                    // the filter and the paging.
                    if (sql != null){
                        features = ((LayerSearcher)dao).search(sql, (VectorialLayer) ((QueryParams) input).table, ((QueryParams) input).filter, ((QueryParams) input).offset, ((QueryParams) input).limit);
                    }else{
                        features = ((LayerSearcher)dao).search((VectorialLayer) ((QueryParams) input).table, ((QueryParams) input).filter, ((QueryParams) input).offset, ((QueryParams) input).limit);
                    }
                }
            } catch (Exception e) {
                // Errors, including a ClassCastException from an input of the wrong type, are
                // logged and rethrown as the wrapper that logAndWrap returns.
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
            }
            LOG.debug("end");
        }
        return features;
    }

}
