/*
 * Computes the bounding geometry (MBR) of a layer through its NavigationDAO. It returns null when
 * the input is null or is not a VectorialLayer.
 */
package app.task2;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.ServiceException;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.dao.NavigationDAO;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea asíncrona que obtiene el MBR de una capa vectorial.
 */
public final class GetExtentTask extends AsyncTask2<Layer, Geometry> {

    public static final Log LOG = LogFactory.getLog(GetExtentTask.class);

    // ---------------------------------------------------------------------------------------------
    // Constructores
    // ---------------------------------------------------------------------------------------------
    public GetExtentTask(MapActivity act) {
        super(act);
    }

    @Override
    public final Geometry run() throws ServiceException {
        Geometry mbr = null;
        LOG.debug("init");
        if (input != null) {
            try {
                // obtenemos el DAO
                NavigationDAO dao = null;
                if (input instanceof VectorialLayer){
                    // A NavigationDAO is resolved only for vector layers, and null is passed as
                    // the second argument.
                    dao = ((CrtDaoFactory)CrtDaoFactory.getInstance(context)).getNavigationDAO((VectorialLayer)input, null);
                }
                // calculamos el bounding box
                if (dao != null) {
                    mbr = dao.getMBR(input, null);
                }
            }
            catch (Exception e) {
                // Exceptions from resolving the DAO or from getMBR are logged and wrapped in the
                // same way, so callers see a single failure type.
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
            }
            LOG.debug("end");
        }
        return mbr;
    }

}
