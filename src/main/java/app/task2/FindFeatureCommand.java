/*
 * Background task that looks for a stored feature matching the input record, searching in the
 * feature's own layer. The layer's DAO comes from CrtDaoFactory. A search runs only when title and
 * description are both set and the DAO is a BaseSpatiaLiteFeatureDAO. If no search runs, or the
 * search returns null, the input feature itself is the result. A null input, feature or layer
 * yields null.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Busca los campos de la feature de entrada en su capa. Si no se encuentran,
 * devuelve la propia feature de entrada.
 */
public final class FindFeatureCommand extends AsyncTask2<FeatureRecord,Feature> {
	/**
	 * logger instance
     */
	public static final Log log = LogFactory.getLog(FindFeatureCommand.class);

	public FindFeatureCommand(Context context) {
		super(context);
	}
	
	@Override
    public Feature run() throws ServiceException {
        log.debug("init");
        Feature result = null;
        if (input != null && input.feature != null && input.feature.getLayer() != null) {
            result = input.feature;
            try {
            	VectorialLayer layer = input.feature.getLayer();
	            OverlapFeatureDAO vfdao =
					CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
	            if (input.title != null 
	            		&& input.description != null
	            		&& vfdao instanceof BaseSpatiaLiteFeatureDAO) {
	            	Feature f = ((BaseSpatiaLiteFeatureDAO) vfdao).searchFieldsByFeature(layer, 
	            			input.title, input.feature);
	            	if (f!=null) {
	            		result = f;
	            	}
	        	} 
            } catch (Exception e) {
				// Any exception, including one from resolving the DAO, is logged and rethrown
				// through FragmentHelpers.logAndWrap instead of returning the fallback feature.
				throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }
        return result;
    }
}
