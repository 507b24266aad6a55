package es.vellanor.ita.crtcyl.core.config;

import java.util.List;
import java.util.Map;

import source.ConfigurationSource;

/**
 * Configuration reader, is an abstraction to read any configuration.
 */
public interface ConfigurationReader {

    /**
     * Initializes the reader with any parameter required.
     * 
     * @param parameters
     *            the parameters
     */
    public void init(Map parameters);    

    /**
     * Reads the workspace configurations from any data source
     * 
     * @param connectionType
     *            the connection type
     * @param userId
     *            the user or empty
     * @param rol
     *            the rol of user
     * 
     * @return the configurations
     */
    public List<WKSConfiguration> readConfiguration(String connectionType, String userId, String rol);

    /**
     * Reads the workspace from a file
     * 
     * @param pathOfWksFile
     *            the workspace file path
     * 
     * @return a Workspace or null if nothing find
     */
    public WKSConfiguration readConfiguration(String pathOfWksFile) throws ConfigurationException;

    /**
     * Reads a workspace from any data source
     * 
     * @param configSource
     *            the configuration source
     * @return the Workspace or null if no subsystem available
     */
    public WKSConfiguration readConfiguration(ConfigurationSource configSource);

    /**
     * Reads the workspace by id: specific to a layer or table
     * 
     * @param configSource
     *            the configuration source
     * @param id
     *            the layer or table name
     * @return a Workspace or null if nothing find
     */
    public WKSConfiguration readConfiguration(ConfigurationSource configSource, String id);

    /**
     * Reads the symbology registry
     * 
     * @param configSource
     *            the configuration source
     * @param type
     *            the configuration type
     * @return the symbology configuration
     */
    public SymbologyConfiguration readSymbologyConfiguration(ConfigurationSource configSource, String type);

}
