package es.vellanor.ita.crtcyl.util;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.impl.CommandFactoryImpl;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class NavigationCommandBuilder {

    public static final Log LOGGER = LogFactory.getLog(NavigationCommandBuilder.class);

    /**
     * Utilidad para generar un comando de navegación sobre las capas visibles en un determinado ámbito
     */
    public static AggregatedCommand buildNavigationCommand(NavigationFilter filter, ArrayList<? extends Layer> layers, double currentScale) {

        // Comando agregado a devolver
        AggregatedCommand aggregatedCommand = null;

        CommandFactoryImpl cf = CommandFactoryImpl.getInstance();

        try {

            // Returns null if the aggregate or any of its commands cannot be created; the
            // exception is logged.
            aggregatedCommand = (AggregatedCommand) cf.getCommand("AggrCmd");
            aggregatedCommand.setExecutionType(2);
            int nAC = 0;
            // Disabled or hidden layers are skipped, as are layers that are neither vectorial nor
            // raster.
            for (Layer idLayer : layers) {
                Range r = idLayer.getRange();
                // Se recupera el acceso a los datos de la capa y se añade el
                // comando al agregado
                if (idLayer.isEnabled()  && idLayer.isVisible()) {
                    // The same filter instance is reused, and its SRS is overwritten for each
                    // accepted layer.
                    filter.setSrs(idLayer.getSrs());

                    CommandParams cmdParams;

                    String sCmdName;

                    if (idLayer instanceof VectorialLayer) {
                        // solo si la escala actual está dentro del rango de la capa
                        if (currentScale <= r.getMax() && currentScale >= r.getMin()) {
                            sCmdName = "VectorialNavCmd";

                            cmdParams = new CommandParams();
                            cmdParams.addInput("NEW_NAV_PARAM", filter);
                            cmdParams.addInput("UNIQUE_LAYER", idLayer);
                            cmdParams.setRenderType(5);

                        } else {

                            LOGGER.debug("Pasamos de la capa " + idLayer);
                            continue; // pasamos de esta capa
                        }

                    } else if (idLayer instanceof RasterLayer) {

                        sCmdName = "RasterNavCmd";
                        cmdParams = new CommandParams();
                        cmdParams.addInput("NEW_NAV_PARAM", filter);
                        cmdParams.addInput("UNIQUE_LAYER", idLayer);
                        cmdParams.setRenderType(5);
                    } else {
                        continue;
                    }

                    // nAC counts only added commands, so positions stay contiguous from 0 even
                    // when layers are skipped.
                    aggregatedCommand.addCommand(nAC, cf.getCommand(sCmdName), 2, cmdParams);

                    nAC++;
                }
            }
        } catch (CommandException e) {
            LOGGER.error(e);
            aggregatedCommand = null;
        }
        return aggregatedCommand;
    }
}
