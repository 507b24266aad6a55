package es.vellanor.ita.crtcyl.client.configure;

import es.vellanor.ita.crtcyl.client.security.AccessController;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.ConfigurationReader;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import session.UserSession;

/**
 * Clase de sesión del usuario. Gestiona la configuración de un proyecto particular.
 *
 */
public class WorkSessionManager {
    // Tag que indica la clase del objecto que leerá la configuración de la aplicación.
    public static final String CONFIG_READER_CLASS = "CFG_READER_CLASS";

    // Tag que indica la clase del objeto que controlará el acceso de la apliaación.
    public static final String ACCESS_CONTROLLER_CLASS = "ACCESS_CLASS";

    // Tag que indica la clase de la factoría de objetos de log.
    public static final String PARAM_LOGGING_FACTORY = "LOG_FACTORY";

    // Tag que indica el nivel de log del usuario
    public static final String PARAM_LOGGING_LEVEL_USUA = "C_LOG";

    // Tag que indica el nivel de log de la aplicación
    public static final String PARAM_LOGGING_LEVEL_APLI = "c_log";

    // Lugar donde se tratara de obtener la información para el arranque
    // de la aplicación; debe ser una fuente que contenga un xml con la
    // confguración particular
    public static final String CONFIGURATION_FILE = "__CONFIGURATION_FILE";

    // Configuración del módulo.
    protected WKSConfiguration configuration;

    // Objeto encargado de leer la configuración de la aplicación.
    protected ConfigurationReader configReader;

    // Objeto que controla el acceso
    protected AccessController accessController;

    /**
     * Instancia única.
     */
    private static WorkSessionManager _instance;

    /**
     * Static, yet created again by every constructor call, so a new instance replaces the map
     * shared by all. After destroy() it is null, and the property methods throw
     * NullPointerException until an instance is constructed again.
     */
    protected static Map<String, Object> properties;

    /**
     * Url al servicio que recupera la configuración del módulo.
     */
    private String configEndPoint;

    /**
     * Url al servicio que recupera la seguridad del módulo.
     */
    private String securityEndPoint;

    /**
     * Credenciales del usuario.
     */
    protected Credentials credentials;

    /**
     * Sesión del usuario.
     */
    protected UserSession userSession;

    /**
     * Configuración de simbología para los módulos de edicion.
     */
    protected SymbologyConfiguration symbConfig;

    public UserSession getUserSession() {

        return userSession;
    }

    public void login(Credentials credentials) {

        this.credentials = credentials;
        AccessController accesorController = accessController;
        userSession = accesorController.connect(credentials);
        if (userSession == null) {
            final String message = "No se ha podido inicializar la sesión por fallo en la autenticación.".intern();
            throw new SecurityException(message);
        }
    }

    public void logout() {

        throw new UnsupportedOperationException("Not implemented");
    }

    public WorkSessionManager() {

        super();
        properties = new HashMap<String, Object>();
    }

    /**
     * Creates the instance on first use and again after destroy().
     */
    public static WorkSessionManager getInstance() {

        if (_instance == null) {
            _instance = new WorkSessionManager();
        }

        return _instance;
    }

    public boolean containsProperty(String propName) {

        return properties.containsKey(propName);
    }

    /**
     * Clears the shared properties and drops the single instance. The next getInstance() starts
     * with an empty property map.
     */
    public void destroy() {

        if (properties != null) {
            properties.clear();
        }

        properties = null;
        credentials = null;

        accessController = null;
        configReader = null;
        configuration = null;
        _instance = null;
    }

    public String getConfigEndPoint() {

        return configEndPoint;
    }

    /**
     * A value stored as another type raises ClassCastException. A key mapped to null also returns
     * null.
     */
    public String getProperty(String propName) {

        if (!properties.containsKey(propName)) {
            return null;

        } else {
            return (String) properties.get(propName);
        }
    }

    /**
     * Returns the live key set of the shared map, so later setProperty calls show through.
     */
    public Set<String> getPropertyNames() {

        return properties.keySet();
    }

    public String getSecurityEndPoint() {

        return securityEndPoint;
    }

    public SymbologyConfiguration getSymbologyConfiguration() {

        return symbConfig;
    }

    public WKSConfiguration getWorkspaceConfiguration() {

        return configuration;
    }

    /**
     * Inicializa los controladores de acceso y lectura de configuración.
     *
     * @throws ConfigurationException
     */
    public void init() throws ConfigurationException {

        String className;

        if (!properties.containsKey(CONFIG_READER_CLASS)) {
            throw new IllegalStateException("Se esperaba la propiedad " + CONFIG_READER_CLASS);
        }

        if (!properties.containsKey(ACCESS_CONTROLLER_CLASS)) {
            throw new IllegalStateException("Se esperaba la propiedad " + ACCESS_CONTROLLER_CLASS);
        }

        className = (String) properties.get(CONFIG_READER_CLASS);

        try {
            configReader = (ConfigurationReader) Class.forName(className).newInstance();
            configReader.init(properties);

        } catch (InstantiationException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto de lectura de configuracion", e);

        } catch (IllegalAccessException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto de lectura de configuracion", e);

        } catch (ClassNotFoundException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto de lectura de configuracion", e);
        }

        className = (String) properties.get(ACCESS_CONTROLLER_CLASS);

        try {
            accessController = (AccessController) Class.forName(className).newInstance();
            accessController.init(properties);

        } catch (InstantiationException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto AccessController", e);

        } catch (IllegalAccessException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto AccessController", e);

        } catch (ClassNotFoundException e) {
            throw new ConfigurationException("No se pudo instanciar el objeto AccessController", e);
        }
    }

    /**
     * Needs init() to have run first, otherwise accessController is null. The credentials come
     * from login.
     */
    public void refresh() {

        this.accessController.refresh(this.credentials);
    }

    public void renove() {

        this.accessController.renove(this.credentials);
    }

    public void setConfigEndPoint(String configEndPoint) {

        this.configEndPoint = configEndPoint;
    }

    public void setProperty(String propName, Object propValue) {

        properties.put(propName, propValue);
    }

    public void setSecurityEndPoint(String securityEndPoint) {

        this.securityEndPoint = securityEndPoint;
    }
}
