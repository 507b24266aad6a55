/*
 * Background task that searches polygons through SigpacDAO.findPoligonos, using a QueryArgs taken
 * from the inherited input field.
 */
package app.query.tasks;

import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.ServiceException;
import app.task2.DaoSearchTask;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SearchItemsTask extends AsyncTask2 {
    public static final Log log = LogFactory.getLog(DaoSearchTask.class);

    public SearchItemsTask(MapActivity activity) {
        super(activity);
    }

    @Override
    public final Object run() throws ServiceException {
        // Stays empty when no input was set, so callers get an empty list rather than null.
        ArrayList resultados = new ArrayList<>();

        log.debug("init");
        if (input != null) {
            try {
                // Input must be a QueryArgs; a failed cast is caught below like any DAO error.
                QueryArgs args = (QueryArgs) input;
                SigpacDAO dao = new SigpacDAO();
                // Passes only text, dates and value range; status and owner are not used here.
                resultados = dao.findPoligonos(args.text, args.startDate, args.endDate,
                        args.minValue, args.maxValue);
            } catch (Exception e) {
                // Throws what FragmentHelpers.logAndWrap returns, so the end log line is skipped
                // on failure.
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
            }
            log.debug("end");
        }
        return resultados;
    }

}
