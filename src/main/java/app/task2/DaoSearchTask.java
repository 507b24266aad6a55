/*
 * Searches a vector layer for the features that match a filter, with a QueryParams object as
 * input. It returns an empty list when the input is null.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Busca las entidades que cumplen las condiciones expresadas por el DAO
 */
public final class DaoSearchTask extends AsyncTask2 {

    public static final Log LOG = LogFactory.getLog(DaoSearchTask.class);

    public DaoSearchTask(Context context) {
        super(context);
    }

    @Override
    public final Object run() throws ServiceException {
        List<Feature> features = new ArrayList<Feature>();
        LOG.debug("init");
        if (input != null) {
            try {
                // obtenemos el DAO
                CrtDaoFactory factory = CrtDaoFactory.getInstance(context);
                // The input must be a QueryParams whose table is a VectorialLayer. Any other type
                // raises ClassCastException, which the catch below wraps like any DAO error.
                EditionDAO dao = factory.resolveVectorFeatureDao((VectorialLayer) ((QueryParams) input).table);
                // buscamos coincidencias
                features = dao.search((VectorialLayer) ((QueryParams) input).table, ((QueryParams) input).filter);
            } catch (Exception e) {
                // Any failure, whether in the factory, the cast or the search, is handed to
                // logAndWrap with this message, and the value it returns is thrown.
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
            }
            LOG.debug("end");
        }
        return features;
    }

}
