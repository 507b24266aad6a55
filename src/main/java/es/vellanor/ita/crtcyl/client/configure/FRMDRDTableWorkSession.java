package es.vellanor.ita.crtcyl.client.configure;

import android.content.Context;

import app.listeners.AppConstants;
import app.util.PointUtils;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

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
 * y la configuraci&oacute;n de simbolog&iacute;as del usuario.
 *
 */
public class FRMDRDTableWorkSession extends WorkSessionManager {
    private final static Log LOGGER = LogFactory.getLog(FRMDRDTableWorkSession.class);

    private final Context context;
    private final SymbologyFactory symbologyFactory;

    /**
     * Construction follows the same rules as the layer session. The context is used to read
     * frmdrd.properties, and a failure there throws IllegalStateException. Failures in init() are
     * logged and thrown as IllegalStateException too.
     */
    public FRMDRDTableWorkSession (final Context context, final SymbologyFactory symbologyFactory) {
        super();
        this.context = context;
        this.symbologyFactory = symbologyFactory;

        // The properties must be in place before init() runs.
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
     * Este método realiza la lectura (parsing) de la configuración del usuario previamente
     * cargada en el sistema de ficheros interno de la aplicación y se carga en la sesión.
     *
     */
    public void getUserConfiguration() {

        String filePath = null;

        try {
            //carga de la configuración de tablas
            filePath = FileUtils2.buildFilePath(PointUtils.tablesFile, "config");
            this.configuration = configReader.readConfiguration(filePath);

            //carga de la configuración de las simbologías
            //Configuración de las simbologías por defecto, de la aplicación
            filePath = FileUtils2.buildFilePath("crtdrdStockSymbologies.xml", "config");
            // configReader must be a ConfigurationReaderTableImpl. A failed cast or any read error
            // surfaces as SecurityException with the cause attached.
            symbConfig = (SymbologyConfiguration) ((ConfigurationReaderTableImpl) configReader).readSymbologyConfiguration(filePath);

            // Stock symbologies are loaded before the user file. A project without a tables file
            // gets a null table configuration.
            this.symbologyFactory.loadSymbologies((SymbologyConfiguration) symbConfig);

            //Configuración de las simbologías de usuario
            filePath = FileUtils2.buildFilePath(AppConstants.LAYER_STYLE_FILENAME, "config");
            symbConfig = (SymbologyConfiguration) ((ConfigurationReaderTableImpl) configReader).readSymbologyConfiguration(filePath);

            this.symbologyFactory.loadSymbologies((SymbologyConfiguration) symbConfig);
        } catch (Exception ex) {
            LOGGER.error("Error al leer la configuración del usuario", ex);
            throw new SecurityException("No se pudo leer la configuración del usuario", ex);
        }
    }

    /**
     * Lee el fichero de configuración inicial de la aplicación (fichero de properties: frmdrd.properties)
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

            is = context.getAssets().open("frmdrd.properties");
            // The map returned is a Properties object, so all keys and values are strings.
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
