/*
 * Background task that reloads every visible layer for the current map view. From the MapViewState
 * input it resets the renderer's layers and builds a NavigationFilter from the viewport's current
 * envelope, the image size and the zoom level. It then walks the controller's layers: vector
 * layers get empty feature lists and raster layers lose their image. The collected vector layers
 * and the filter go to NavigationCommandBuilder, and FacadeManagerImpl runs the resulting
 * aggregated command. The result is true once the command has been handed over, and false for a
 * null input.
 */
package app.task2;

import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.controller.impl.FacadeManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.NavigationCommandBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Este comando se encarga de refrescar todas las capas teniendo en cuenta que todas
 * pueden contener datos obsoletos y
 * hay que cargarlas. Además, el cantidad de datos que se deba cargar varia
 * en función de la escala (zoom) que se este usado
 */
public final class RefreshLayersCommand extends AsyncTask2<MapViewState,Boolean> {
	/**
	 * logger instance
     */
	public static final Log log = LogFactory.getLog(RefreshLayersCommand.class);

    public RefreshLayersCommand(MapActivity controler) {
        super(controler);
    }
	
	@Override
	public Boolean run() throws ServiceException {
        Boolean result = false;
        log.debug("init");
        if (input != null) {
        	// inicializamos raster y features
            try {
                // construir la petición de navegación
                input.renderer.resetLayers();

                NavigationFilter filter = new NavigationFilter();
                float zoomLevel = input.zoomLevel;
                // SRS 4326 is WGS 84 longitude/latitude, and the envelope bounds below are copied
                // unchanged, so the viewport envelope must already be in that system.
                filter.setSrs(4326);
                filter.setMinx(input.mapController.getViewPort().getCurrEnvelope().getMinX());
                filter.setMiny(input.mapController.getViewPort().getCurrEnvelope().getMinY());
                filter.setMaxx(input.mapController.getViewPort().getCurrEnvelope().getMaxX());
                filter.setMaxy(input.mapController.getViewPort().getCurrEnvelope().getMaxY());
                filter.setParameter("ZOOM_LEVEL_PARAMETER", zoomLevel);
                Collection<Layer> layers = input.mapController.getLayers();
                ArrayList<VectorialLayer> vecLayers = new ArrayList<>();
                // Each top-level layer is walked recursively, so vector layers nested inside
                // aggregated layers reach the builder as one flat list.
                for (Layer layer : layers) {
                    collectVisibleLayers(layer, vecLayers);
                }

                filter.setImgWidth(input.width);
                filter.setImgHeight(input.height);

                AggregatedCommand commands = NavigationCommandBuilder.buildNavigationCommand(
                        filter,
                        vecLayers,
                        input.zoomLevel
                );

                FacadeManagerImpl.getInstance().execute(commands, 2);
                result = true;
            } catch (Exception e) {
				throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }
        return result;
	}

    /**
     * Clears the cached data of a visible layer and collects its vector layers. A vector layer
     * gets a fresh empty feature list and is appended. A raster layer's image is set to null. An
     * aggregated layer recurses into its children, and a null child list is skipped. Null or
     * invisible layers are left untouched, and so are all their children. Example: a visible group
     * holding a visible vector layer and a hidden raster adds only the vector layer.
     */
    public static void collectVisibleLayers(Layer layer, ArrayList<VectorialLayer> vectorialLayers) {
        if(layer != null && layer.isVisible()) {
            if(layer instanceof VectorialLayer) {
                VectorialLayer vl = (VectorialLayer)layer;
                vl.setFeatures(new ArrayList<Feature>());
                // se añade en todo caso
                vectorialLayers.add((VectorialLayer) layer);
            } else if(layer instanceof RasterLayer) {
                RasterLayer rl = (RasterLayer)layer;
                rl.setRasterImg(null);
            } else if(layer instanceof AggregatedLayer) {
                List<Layer> layers = ((AggregatedLayer) layer).getLayers();
                if (layers != null){
                    for (Layer l : layers){
                        collectVisibleLayers(l, vectorialLayers);
                    }
                }
            }
        }
    }
}
