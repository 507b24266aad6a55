/*
 * Keeps the layer list of the stored WKS configuration, read from the config path under the base
 * directory, in step with layer edits. Each editing method follows one cycle: loadConfiguration
 * reads the file, the layer map is changed in memory, and saveConfiguration has the host map
 * fragment set up its layers and then writes the configuration back to the same path. Placing a
 * layer works by shifting integer z orders. Any failure in the cycle is logged and rethrown as
 * LayerValidationException.
 */
package app.layers;

import android.net.Uri;

import es.vellanor.ita.crtcyl.client.configure.ConfigurationReaderLayerImpl;
import es.vellanor.ita.crtcyl.client.configure.ConfigurationWriterImpl;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

import java.util.Map;

import app.listeners.AppConstants;
import app.listeners.MapActivity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.errors.LayerValidationException;

public final class LayerConfigManager {

    public static final Log log = LogFactory.getLog(LayerConfigManager.class);
    /**
     * May be null; saveConfiguration then skips the map refresh and only writes the file.
     */
    public final MapActivity mapHost;

    public LayerConfigManager(MapActivity mapHost) {
        super();
        this.mapHost = mapHost;
    }

    // Places the linked layer right above the layer it is linked to, shifting the layers above it
    public static void insertAfterLinkedLayer(LinkVectorialLayer enlace, Map<String, Layer> lay) {
        // With no map, or when the linked target id is not a key of it, the method returns without
        // adding the layer.
        if (lay == null) return;
        Layer linkedLayer = lay.get(enlace.getLinkedTo());
        if (linkedLayer == null) return;
        enlace.setZOrder(linkedLayer.getZOrder() + 1);
        // Example: a target at z 3 and other layers at 1, 4 and 5 gives the link z 4 and moves the
        // 4 and 5 to 5 and 6, while 1 and the target stay put, so z 4 is left for the link alone.
        for (String id : lay.keySet()) {
            Layer item = lay.get(id);
            if (item == null) continue;
            if (item.getZOrder() > linkedLayer.getZOrder()) item.setZOrder(item.getZOrder() + 1);
        }
        lay.put(enlace.getId(), enlace);
    }

    /**
     * Reads from the same path saveConfiguration writes to; a configuration of another type fails
     * the cast with ClassCastException.
     */
    public static WKSLayerConfiguration loadConfiguration() throws ConfigurationException {
        ConfigurationReaderLayerImpl reader = new ConfigurationReaderLayerImpl();
        String path2 = FileUtils2.buildFilePath(AppConstants.baseDir, "config");
        return (WKSLayerConfiguration) reader.readConfiguration(path2);
    }

    /**
     * A null layer is ignored. Linked layers go right above their target; any other layer is put
     * in after every existing z order has been raised by one, keeps the z order it carries, and
     * replaces any layer with the same id.
     */
    public void addLayer(Layer layer) throws LayerValidationException {
        if (layer == null) return;
        try {
            WKSLayerConfiguration conf = loadConfiguration();
            if (conf != null) {
                Map<String, Layer> lay = conf.getLayers();
                if (layer instanceof LinkVectorialLayer) {
                    insertAfterLinkedLayer((LinkVectorialLayer) layer, lay);
                } else {
                    if (lay != null) {
                        for (String id : lay.keySet()) {
                            Layer item = lay.get(id);
                            if (item == null) continue;
                            item.setZOrder(item.getZOrder() + 1);
                        }
                        lay.put(layer.getId(), layer);
                    }
                }
            }
            // Runs even when the layer could not be placed, so the unchanged configuration is
            // written back.
            saveConfiguration(conf);
        } catch (Exception e) {
            log.error("Error a añadir la capa", e);
            throw new LayerValidationException(e);
        }
    }

    /**
     * Matches the id exactly, unlike the case-insensitive lookup in setLayerSymbology; a missing
     * configuration or map gives false.
     */
    public boolean hasLayer(String layerId) throws LayerValidationException {
        try {
            WKSLayerConfiguration conf = loadConfiguration();
            if (conf != null) {
                Map<String, Layer> lay = conf.getLayers();
                if (lay != null) return lay.keySet().contains(layerId);
            }
            return false;
        } catch (Exception e) {
            log.error("Error a comprobar el id de la capa", e);
            throw new LayerValidationException(e);
        }
    }

    /**
     * The map fragment's setupLayers runs before the file is written, not after.
     */
    public void saveConfiguration(WKSLayerConfiguration conf) throws ConfigurationException {
        if (mapHost != null && (mapHost.mapFragment) != null) {
            mapHost.mapFragment.setupLayers();
        }
        String path = FileUtils2.buildFilePath(AppConstants.baseDir, "config");
        ConfigurationWriterImpl cw = new ConfigurationWriterImpl();
        Uri destination = Uri.parse(path);
        cw.writeConfiguration(conf, destination);
    }

    /**
     * A null for either argument is ignored. Every key equal to the layer id apart from letter
     * case gets the symbology's id, so keys that differ only in case are all updated.
     */
    public void setLayerSymbology(Layer layer, Symbology symb) throws LayerValidationException {
        if (layer == null || symb == null) return;
        try {
            WKSLayerConfiguration conf = loadConfiguration();
            if (conf != null) {
                Map<String, Layer> lay = conf.getLayers();
                if (lay != null) {
                    for (String id : lay.keySet()) {
                        if (id.equalsIgnoreCase(layer.getId())) {
                            Layer item = lay.get(id);
                            item.setSymbId(symb.getId());
                        }
                    }
                }
            }
            saveConfiguration(conf);
        } catch (Exception e) {
            log.error("Error a establecer la simbología de la capa", e);
            throw new LayerValidationException(e);
        }
    }
}
