/*
 * Loads sync settings in two steps. It first reads the file at a path into text. It then decodes
 * that text into a SyncConfiguration with an XStream instance set up with the sync aliases. Any
 * failure is logged and rethrown as ConfigurationException.
 */
package es.vellanor.ita.crtcyl.client.configure;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lee la configuración de sincronización desde un fichero XML.
 * 
 * @see es.vellanor.ita.crtcyl.sync.config.SyncConfiguration
 * 
 * 
 */
public class SyncConfigurationReader {

    private final static Log LOGGER = LogFactory.getLog(SyncConfigurationReader.class);

    /**
     * 
     * @param configFile
     *            ruta en la que se encontrara el xml de configuracion
     * @return {@link SyncConfiguration}
     * @throws ConfigurationException
     */
    public SyncConfiguration readSyncConfiguration(String configFile) throws ConfigurationException {

        SyncConfiguration config = null;
        XStream xstream;

        try {
            // The parameter is reused: before this line it holds the path, and after it the file's
            // text.
            configFile = FileUtils2.readFileToString(configFile);

            // If the read gives null, decoding is skipped and the method returns null.
            if (configFile != null) {

                xstream = XStreamConfiguration.getRobustXStreamInstance();
                XStreamConfiguration.setAliasesXMLSync(xstream);

                config = (SyncConfiguration) xstream.fromXML(configFile);
            }
        } catch (Exception e) {
            LOGGER.error("Error al leer las configuración de sincronización", e);
            throw new ConfigurationException(e);
        }

        return config;
    }
}
