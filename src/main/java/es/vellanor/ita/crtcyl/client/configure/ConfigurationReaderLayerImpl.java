/*
 * Reads work-session layer configuration and symbology configuration from XML files or from
 * assets. readConfiguration turns a file's text into a WKSLayerConfiguration through an XStream
 * instance set up with the layer aliases and the shared aliases. Both symbology readers hand the
 * text to SymbologyReaderImpl instead. Every reader returns null when there is no text to parse,
 * and logs any failure before wrapping it in ConfigurationException. init keeps no state, so one
 * instance can serve many reads.
 */
package es.vellanor.ita.crtcyl.client.configure;

import android.content.Context;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyReaderImpl;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.ConfigurationReader;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import source.ConfigurationSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationReaderLayerImpl implements ConfigurationReader {

    private static final Log LOGGER = LogFactory.getLog(ConfigurationReaderLayerImpl.class);

    @Override
    public void init(final Map hashProperties) {
    }

    @Override
    public WKSConfiguration readConfiguration(final String xmlConf) throws ConfigurationException {
        XStream xstream;
        final WKSLayerConfiguration config;
        String xml;

        try {
            // A null result from readFileToString skips parsing and gives a null configuration,
            // not an exception.
            xml = FileUtils2.readFileToString(xmlConf);

            if (xml != null) {
                xstream = XStreamConfiguration.getRobustXStreamInstance();
                // Aliases have to be registered before fromXML, because XStream maps element names
                // to classes only through the aliases it knows at parse time. The layer aliases go
                // in before the shared ones.
                XStreamConfiguration.setAliasesXMLLayer(xstream);
                XStreamConfiguration.setAliasesXStream(xstream);

                // The cast throws ClassCastException if the root element maps to another type. The
                // catch below turns that into ConfigurationException, like any parse error.
                config = (WKSLayerConfiguration) xstream.fromXML(xml);
            } else {
                config = null;
            }
        } catch (Exception e) {
            LOGGER.error("Error al leer la configuración", e);
            // Every checked and runtime exception ends here, so callers handle unreadable and
            // malformed files through the same ConfigurationException.
            throw new ConfigurationException(e);
           
        }
        return config;
    }

    /**
     * Follows the same null-in, null-out rule as readConfiguration, but parsing goes to
     * SymbologyReaderImpl instead of XStream. The layer work session passes the result straight to
     * the symbology factory, so a null here reaches that load unchanged.
     */
    public SymbologyConfiguration readSymbologyConfiguration(final String xmlConf) throws ConfigurationException {
        final SymbologyConfiguration sConf;
        try {
            final String xml = FileUtils2.readFileToString(xmlConf);

            if (xml != null) {
                sConf = new SymbologyReaderImpl().readSymbologiesXML(xml);
            } else {
                sConf = null;
            }
            
        } catch (Exception e) {
            LOGGER.error("Error al leer las simbologías", e);
            throw new ConfigurationException(e);
        }

        return sConf;
    }

    @Override
    public WKSConfiguration readConfiguration(ConfigurationSource conf) {
        // No implementado
        return null;
    }

    @Override
    public SymbologyConfiguration readSymbologyConfiguration(ConfigurationSource conf, String prefix) {
        // No implementado
        return null;
    }

    @Override
    public WKSConfiguration readConfiguration(ConfigurationSource conf, String prefix) {
        // No implementado
        return null;
    }

    @Override
    public List<WKSConfiguration> readConfiguration(String s, String s1, String s2) {
        // No implementado
        return null;
    }

    /**
     * Devuelve un objeto de configuracion con el contenido de un xml de simbologia.
     *
     * @param xmlConf Nombre del fichero XML a leer
     * @return Un obejto <code>SymbologyConfigutation</code> con el contenido del
     *         fichero XML leido.
     * @throws ConfigurationException
     */

    public SymbologyConfiguration readSymbologyConfigurationFromAssets(final Context context, final String xmlConf)
            throws ConfigurationException {
        // The reader is declared outside the try so the finally block can close it, whether
        // opening the asset, reading it or parsing it fails.
        BufferedReader reader = null;

        SymbologyConfiguration sConf = null;
        try {
            String xml = "";
            String line;

            reader = new BufferedReader
                    (new InputStreamReader(context.getAssets().open(xmlConf)));

            while ((line = reader.readLine()) != null) {
                // Lines are joined with a line break between them, so the XML reaches the parser
                // with its whitespace kept.
                xml = xml.length() == 0 ? line : xml + "\n" + line;
            }

            // An asset with no lines leaves the text empty, so sConf stays null and null is
            // returned without parsing. For example, a zero-byte asset gives an empty string after
            // the loop and returns null.
            if (xml != null && xml.length() > 0) {
                sConf = new SymbologyReaderImpl().readSymbologiesXML(xml);
            }

        } catch (Exception ex) {
            LOGGER.error("Error al leer las simbologías", ex);
            throw new ConfigurationException(ex);
        } finally {
            FileUtils2.closeBufferedReader(reader);
        }

        return sConf;
    }
}
