/*
 * Keeps the same contract as the layer reader, except that readConfiguration builds a
 * WKSTableConfiguration using the table aliases, and there is no asset-based symbology reader.
 * Both readers return null when the file yields no text, and they turn any failure into a logged
 * ConfigurationException.
 */
package es.vellanor.ita.crtcyl.client.configure;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyReaderImpl;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.ConfigurationReader;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSTableConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.util.List;
import java.util.Map;

import source.ConfigurationSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationReaderTableImpl implements ConfigurationReader {

    private static final Log LOGGER = LogFactory.getLog(ConfigurationReaderTableImpl.class);

    @Override
    public void init(final Map hashProperties) {
        // Implementación vacía
    }

    @Override
    public WKSConfiguration readConfiguration(final String xmlConf) throws ConfigurationException {
        XStream xstream;
        final WKSTableConfiguration config;
        String xml;

        try {
            // A null file text skips XStream and returns null, so the table session can end up
            // with a null configuration and no exception.
            xml = FileUtils2.readFileToString(xmlConf);

            if (xml != null) {
                xstream = XStreamConfiguration.getRobustXStreamInstance();
                // Table aliases are registered ahead of the shared ones and before fromXML. The
                // cast below fails if the root maps to a layer configuration or to any other
                // class.
                XStreamConfiguration.setAliasesXMLTable(xstream);
                XStreamConfiguration.setAliasesXStream(xstream);

                config = (WKSTableConfiguration) xstream.fromXML(xml);
            } else {
                config = null;
            }

        } catch (Exception e) {
            LOGGER.error("Error al leer la configuración", e);
            // Any exception, including that ClassCastException, is logged and rethrown as
            // ConfigurationException.
            throw new ConfigurationException(e);

        }
        return config;
    }

    /**
     * FRMDRDTableWorkSession calls this for both the stock and the user symbology files.
     * SymbologyReaderImpl parses the text, and a null text gives a null result.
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
}
