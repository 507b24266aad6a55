package es.vellanor.ita.crtcyl.core.config;

/**
 * Error al leer, escribir o instanciar la configuración.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = -3297536287013364071L;

    public ConfigurationException(Exception e) {
        super(e);
    }

    public ConfigurationException(String msg, Exception e) {
        super(msg, e);
    }
}
