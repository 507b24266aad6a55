/*
 * Background task that resolves a vector layer's DAO through CrtDaoFactory and runs sanitizeAll on
 * that layer's features. It returns true after sanitizeAll completes and false for a null layer.
 * Failures are logged and rethrown through FragmentHelpers.logAndWrap.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sanea todas las features de la capa vectorial indicada mediante su DAO.
 */
public final class SanitizeLayerCommand extends AsyncTask2<VectorialLayer,Boolean> {
	/**
	 * logger instance
     */
	public static final Log log = LogFactory.getLog(SanitizeLayerCommand.class);

	public SanitizeLayerCommand(Context context) {
		super(context);
	}
	
	@Override
    public Boolean run() throws ServiceException {
        Boolean result = false;
        log.debug("init");
        if (input != null) {
            try {
	            // The DAO is cast without a type check, so a layer whose DAO is not a
	            // BaseSpatiaLiteFeatureDAO throws ClassCastException, which is caught and wrapped
	            // below.
	            OverlapFeatureDAO vfdao =
					CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(input);
	            ((BaseSpatiaLiteFeatureDAO) vfdao).sanitizeAll(input);
	            result = true;
            } catch (Exception e) {
				throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }
        return result;
	}
}
