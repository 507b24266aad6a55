/*
 * Serializes a work-session configuration to XML with XStream and writes it as UTF-8 to the file
 * named by a URI path. writeConfiguration builds the text with getXMLFromConfiguration, replaces
 * any existing file and returns that file. Null inputs give null, not an exception.
 */
package es.vellanor.ita.crtcyl.client.configure;

import android.net.Uri;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationWriterImpl implements ConfigurationWriter {

    private static final Log LOGGER = LogFactory.getLog(ConfigurationWriterImpl.class);


    @Override
    public String getXMLFromConfiguration(final WKSConfiguration conf) throws ConfigurationException {
        String xml = null;
        XStream xstream;

        // A null configuration returns null without touching XStream. Only the shared aliases are
        // registered here, not the layer or table aliases that the readers add before parsing.
        if (conf != null) {
            try {
                xstream = XStreamConfiguration.getRobustXStreamInstance();
                XStreamConfiguration.setAliasesXStream(xstream);
                xml = xstream.toXML(conf);
                
            } catch (Exception ex) {
                LOGGER.error("Error al escribir la configuración", ex);
                throw new ConfigurationException(ex);
            }
        }

        return xml;
    }

    @Override
    public File writeConfiguration(WKSConfiguration conf, Uri fileUri) throws ConfigurationException {
        String xml;
        BufferedWriter writer = null;
        File f = null;

        // If either argument is null, all work is skipped and null is returned.
        if (conf != null && fileUri != null) {

            try {

                xml = this.getXMLFromConfiguration(conf);

                if (xml != null) {

                    f = new File(fileUri.getPath());

                    // Se borra el fichero si ya exite
                    if (f.exists())
                        f.delete();

                    // Se crea el stream para escribir en el fichero
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "utf-8"));
                    // Se escribe el string
                    writer.write(xml);

                }

            } catch (Exception e) {
                // Failures in serializing, deleting, or opening and writing the file all come out
                // as ConfigurationException. The finally block still closes the writer.
                LOGGER.error("Error al escribir la configuración en el fichero " + fileUri.getPath(), e);
                throw new ConfigurationException(e);
            } finally {
                // Se cierra el buffer
                FileUtils2.closeBufferedWriter(writer);
            }

            // f stays null when the XML came back null, so a null return can also mean nothing was
            // written.
            return f;
        } else {
            return null;
        }
    }
}
