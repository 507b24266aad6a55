package source;

/**
 * Origen de una configuración distinto de un fichero (ConfigurationReader).
 */
public interface ConfigurationSource {
}
