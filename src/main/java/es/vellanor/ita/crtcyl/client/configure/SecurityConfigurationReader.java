/*
 * Turns security settings held as XML into a SecurityConfiguration, using an XStream instance
 * given the security aliases. readConfiguration loads a file's text and passes it to
 * parseConfiguration, which does the decoding. Both methods log any failure and rethrow it as
 * ConfigurationException.
 */
package es.vellanor.ita.crtcyl.client.configure;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.security.config.SecurityConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityConfigurationReader {

    private static final Log LOGGER = LogFactory.getLog(SecurityConfigurationReader.class);

    public SecurityConfigurationReader() {

    }

    public SecurityConfiguration parseConfiguration(String configFile) throws ConfigurationException {

        SecurityConfiguration config = null;
        XStream xstream;

        try {
            // A null text skips decoding, so the method returns null.
            if (configFile != null) {

                xstream = XStreamConfiguration.getRobustXStreamInstance();
                XStreamConfiguration.setAliasesXMLSecurity(xstream);

                // If the XML's root maps to another type, the cast throws, and the catch below
                // wraps that error.
                config = (SecurityConfiguration) xstream.fromXML(configFile);
            }

        } catch (Exception e) {
            LOGGER.error("Error al leer las configuración de seguridad", e);
            throw new ConfigurationException(e);
        }

        return config;
    }

    public SecurityConfiguration readConfiguration(String path) throws ConfigurationException {

        try {
            SecurityConfiguration config = null;
            String configFile = FileUtils2.readFileToString(path);

            // A null read result gives null rather than an exception.
            if (configFile != null) {
                config = parseConfiguration(configFile);
            }

            return config;

        } catch (Exception e) {
            LOGGER.error("Error al leer las configuración de seguridad", e);
            throw new ConfigurationException(e);
        }
    }

}
