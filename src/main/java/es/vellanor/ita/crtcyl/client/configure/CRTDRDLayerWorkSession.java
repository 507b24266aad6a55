package es.vellanor.ita.crtcyl.client.configure;

import android.content.Context;

import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.dao.source.SpatiaLiteQueryServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Esta clase es una extensi&oacute;n de la clase
 * {@link WorkSessionManager}. Carga las propiedades de la aplicaci&oacute;n
 * y la configuraci&oacute;n de capas y simbolog&iacute;as del usuario.
 *
 */
public class CRTDRDLayerWorkSession extends WorkSessionManager {
    private final static Log LOGGER = LogFactory.getLog(CRTDRDLayerWorkSession.class);

    private final Context context;
    private final SymbologyFactory symbologyFactory;

    /**
     * Requires a non-null context, because the properties asset is read through it during
     * construction. A missing or unreadable asset throws IllegalStateException out of the
     * constructor. Any failure in init() is logged and thrown as IllegalStateException too.
     */
    public CRTDRDLayerWorkSession (final Context context, final SymbologyFactory symbologyFactory) {
        super();
        this.context = context;
        this.symbologyFactory = symbologyFactory;

        // Context must be assigned before this call, since readPropertiesFile uses it. The
        // properties must be merged before init() runs.
        final Map props = this.readPropertiesFile();
        this.properties.putAll(props);

        try {
            this.init();
        } catch (Exception ex) {
            LOGGER.error("Error en el init: " + ex.getMessage(), ex);
            throw new IllegalStateException("Error en el init", ex);
        }
    }


    /**
     * Aqu&iacute; se deshabilita la edici&oacute;n de las capas vectoriales
     * cuyo origen es una consulta SpatiaLite.
     */
    private void configLayers(WKSLayerConfiguration configuration) {


        final Map<String, Layer> layers = configuration.getLayers();
        Layer layer;

        // Only vectorial layers whose source is a SpatiaLite query are changed. Every edit
        // capability is turned off on the layer object itself, so the change shows through the
        // configuration's layer map.
        for (final Layer aLayer : layers.values()) {
            if (aLayer instanceof VectorialLayer
                    && aLayer.getSource() instanceof SpatiaLiteQueryServiceDescriptor) {
                layer = aLayer;

                layer.setEditable(false);
                layer.setDeletable(false);
                layer.setCanEditVertices(false);
                layer.setCanDieCut(false);
                layer.setCanExplode(false);
                layer.setCanCreate(false);
                layer.setCanDeleteAll(false);
                layer.setCanPaste(false);
                layer.setCanSanitize(false);
            }
        }
    }


    /**
     * Este método realiza la lectura (parsing) de la configuración del usuario previamente
     * cargada en el sistema de ficheros interno de la aplicación y se carga en la sesión.
     *
     */
    public void getUserConfiguration() {

        String filePath = null;

        try {
            //carga de la configuración de capas
            filePath = FileUtils2.buildFilePath(AppConstants.LAYER_CONFIG_FILENAME, "config");
            // The layer configuration is read and its SpatiaLite layers locked before any
            // symbology is loaded.
            this.configuration = configReader.readConfiguration(filePath);
            configLayers((WKSLayerConfiguration) this.configuration);

            //carga de la configuración de las simbologías
            //Configuración de las simbologías por defecto, de la aplicación
            filePath = FileUtils2.buildFilePath("crtdrdStockSymbologies.xml", "config");
            // configReader must be a ConfigurationReaderLayerImpl, or this cast fails. That
            // failure, like any other error here, surfaces as a SecurityException carrying the
            // cause.
            symbConfig = (SymbologyConfiguration) ((ConfigurationReaderLayerImpl) configReader).readSymbologyConfiguration(filePath);

            // The stock symbologies are loaded first and the user's symbology file afterwards,
            // both through the same factory.
            this.symbologyFactory.loadSymbologies((SymbologyConfiguration) symbConfig);

            //Configuración de las simbologías de usuario
            filePath = FileUtils2.buildFilePath(AppConstants.LAYER_STYLE_FILENAME, "config");
            symbConfig = (SymbologyConfiguration) ((ConfigurationReaderLayerImpl) configReader).readSymbologyConfiguration(filePath);

            this.symbologyFactory.loadSymbologies((SymbologyConfiguration) symbConfig);
        } catch (Exception ex) {
            LOGGER.error("Error al leer la configuración del usuario", ex);
            throw new SecurityException("No se pudo leer la configuración del usuario", ex);
        }
    }

    /**
     * Lee el fichero de configuración inicial de la aplicación (fichero de properties: crtdrd.properties)
     * de la carpeta de assets.
     *
     * @return Devuelve un mapa con las parejas de clave/valor (String/String) que se ha encontrado en el
     * fichero de configuración.
     */
    public Map readPropertiesFile() {
        final Properties prop;
        InputStream is = null;
        try {
            prop = new Properties();

            is = context.getAssets().open("crtdrd.properties");
            // Keys and values are read as strings, and the Properties object itself is returned as
            // the map.
            prop.load(is);
        } catch (IOException e) {
            LOGGER.error("Error en la lectura del fichero de propiedades", e);
            throw new IllegalStateException("Error en la lectura del fichero de propiedades");
        } finally {
            FileUtils2.closeInputStream(is);
        }
        return prop;
    }

}
