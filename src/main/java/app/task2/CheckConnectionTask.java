/*
 * Checks whether the data behind each layer in the input list can be reached, and stores the
 * answer on the layer with setConnected. Vector layers are checked through the DAO that
 * CrtDaoFactory resolves for them. Raster layers are checked through a RasterLiteDAO or MBTilesDAO
 * built from their source descriptor. The task returns true unless a DAOException stops the loop.
 */
package app.task2;

import android.content.Context;

import dao.PhotoQueryDAO;
import app.dao.CrtDaoFactory;
import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.impl.MBTilesDAO;
import es.vellanor.ita.crtcyl.client.dao.impl.RasterLiteDAO;
import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea que permite validar el acceso a los datos de una capa.
 */
public final class CheckConnectionTask extends AsyncTask2<List<Layer>, Boolean> {

    public static final Log LOG = LogFactory.getLog(CheckConnectionTask.class);

    public CheckConnectionTask(Context context) {
        super(context);
    }

    //-----------------------------------------------------------------------------------
    // Métodos de las superclases
    //-----------------------------------------------------------------------------------
    @Override
    public final Boolean run() {
        // Stays true unless a DAOException is thrown, so a list whose layers are all skipped still
        // gives true.
        boolean result = true;
        for (Layer layer : input) {
            try {
                // identificamos el tipo de capa
                if (layer instanceof VectorialLayer) {
                    // obtenemos el DAO
                    CrtDaoFactory factory = CrtDaoFactory.getInstance(context);
                    // realizamos la validación
                    OverlapFeatureDAO dao = factory.resolveVectorFeatureDao((VectorialLayer) layer);
                    // Only a DAO that implements PhotoQueryDAO can actually be probed. Any other
                    // vector DAO is marked connected without a check.
                    if (dao instanceof PhotoQueryDAO) {
                        layer.setConnected(((PhotoQueryDAO) dao).isConnected((VectorialLayer) layer));
                    } else {
                        layer.setConnected(true);;
                    }
                } else if (layer instanceof RasterLayer) {
                    // obtenemos el origen de datos
                    SourceDescriptor source = layer.getSource();
                    // realizamos la validación
                    if (source instanceof RasterLiteServiceDescriptor) {
                        RasterLiteDAO rasterlite = new RasterLiteDAO((RasterLiteServiceDescriptor)source);
                        layer.setConnected(rasterlite.isConnected((RasterLayer)layer));
                    } else if (source instanceof MBTilesServiceDescriptor) {                        
                        MBTilesDAO mbtiles = new MBTilesDAO((MBTilesServiceDescriptor)source);
                        layer.setConnected(mbtiles.isConnected((RasterLayer)layer));
                    }
                }
            } catch (DAOException daoError) {
                LOG.error("Error al comprobar la conexión de la capa", daoError);
                result = false;
                // The first failure ends the whole check: later layers are not visited and keep
                // their earlier state.
                break;
            }
        }
        // devolvemos el resultado
        return result;
    }

}
