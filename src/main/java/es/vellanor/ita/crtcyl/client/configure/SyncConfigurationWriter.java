/*
 * Serialises a SyncConfiguration to XML with XStream and writes it to the file named by a Uri's
 * path. writeConfiguration calls getXMLFromConfiguration for the conversion, then replaces any
 * existing file with the text encoded as UTF-8. In either method, null input gives null and
 * nothing is written. Errors are logged and rethrown as ConfigurationException.
 */
package es.vellanor.ita.crtcyl.client.configure;

import android.net.Uri;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Escribe el fichero de configuración de sincronizar.
 *
 */
public class SyncConfigurationWriter {

    private static final Log LOGGER = LogFactory.getLog(SyncConfigurationWriter.class);

    /**
     * Obtiene el xml con la configuración de sincronizar.
     *
     * @param config Configuración de sincronizar
     * @return Cadena con formato xml con la configuración.
     * @throws ConfigurationException
     */
    public String getXMLFromConfiguration(SyncConfiguration config) throws ConfigurationException {

        XStream xstream;
        String xmlConfiguration = null;

        if (config != null) {
            try {
                xstream = XStreamConfiguration.getRobustXStreamInstance();
                // The aliases here come from setAliasesXStream, which is a different setup from
                // the setAliasesXMLSync used when reading.
                XStreamConfiguration.setAliasesXStream(xstream);
                xmlConfiguration = xstream.toXML(config);

            } catch (Exception e) {
                LOGGER.error("Error al escribir la configuración", e);
                throw new ConfigurationException(e);
            }
        }

        return xmlConfiguration;
    }

    /**
     * Escribe la configuración de sincronizar en la ruta indicada.
     *
     * @param syncConfiguration configuración de sincronizar.
     * @param syncConfigurationPathUri Uri de la ruta del fichero.
     * @return Siempre null.
     * @throws ConfigurationException
     */
    public File writeConfiguration(SyncConfiguration syncConfiguration, Uri syncConfigurationPathUri) throws
            ConfigurationException {

        BufferedWriter writer = null;
        String fileContent;

        // A null configuration or a null Uri skips all the work.
        if (syncConfiguration != null && syncConfigurationPathUri != null) {
            try {
                fileContent = getXMLFromConfiguration(syncConfiguration);

                if (fileContent != null) {
                    // Only the path part of the Uri is used, so the Uri must point to a local file
                    // location.
                    File toFile = new File(syncConfigurationPathUri.getPath());

                    // The result of delete is ignored; opening a FileOutputStream below would
                    // truncate an existing file anyway.
                    if (toFile.exists()) {
                        toFile.delete();
                    }

                    writer = new BufferedWriter(
                            new OutputStreamWriter(
                                    new FileOutputStream(toFile), "utf-8"));
                    // The text goes into a buffer first and reaches the file only when the writer
                    // is flushed or closed.
                    writer.write(fileContent);
                }

            } catch (Exception e) {
                // This catch also receives any ConfigurationException from getXMLFromConfiguration
                // and wraps it again.
                LOGGER.error("Error al escribir la configuración en el fichero " +
                                            syncConfigurationPathUri.getPath(), e);
                throw new ConfigurationException(e);

            } finally {
                // Runs after both success and failure; writer is still null if no file was opened.
                FileUtils2.closeBufferedWriter(writer);
            }
        }

        return null;
    }
}
