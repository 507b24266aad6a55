/*
 * Background task that writes a feature's data back through the DAO of the feature's own layer,
 * resolved via CrtDaoFactory. It returns true once updateData finishes and false for a null
 * feature. Exceptions are logged and rethrown through FragmentHelpers.logAndWrap.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Actualiza los datos de una feature mediante el DAO de su capa.
 */
public final class UpdateFeatureCommand extends AsyncTask2<Feature,Boolean> {
	/**
	 * logger instance
     */
	public static final Log log = LogFactory.getLog(UpdateFeatureCommand.class);

	public UpdateFeatureCommand(Context context) {
		super(context);
	}
	
	@Override
    public Boolean run() throws ServiceException {
        Boolean result = false;
        log.debug("init");
        if (input != null) {
            try {
	            // The DAO is chosen from the feature's layer, so that layer must be set before the
	            // task runs.
	            OverlapFeatureDAO vfdao =
					CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(input.getLayer());
	            vfdao.updateData(input);
	            result = true;
            } catch (Exception e) {
				throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00ef\u00bf\u00bdn", e, e);
            }
            log.debug("end");
        }
        return result;
	}
}
