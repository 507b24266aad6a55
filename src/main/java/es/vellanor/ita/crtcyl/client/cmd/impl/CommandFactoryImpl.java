package es.vellanor.ita.crtcyl.client.cmd.impl;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandFactory;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;
import es.vellanor.ita.crtcyl.client.dao.DAOFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * Patrón de diseño factoría. Proporciona instancias de comandos pudiendo ser éstas flyWeight o no.
 * Las declaraciones de comandos pueden completarse o sobreescribirse en commandFactory.properties.
 * 
 * En cada momento el cliente puede añadir una instancia de comando reutilizable que desee.
 * 
 */
public class CommandFactoryImpl implements CommandFactory
{
    /**
     * Fichero de configuración de la factoría, buscado en el classpath.
     */
    private static final String CONFIGURATION_FILE = "commandFactory.properties";

    /**
     * Compared with the upper-cased key in setProperty, so "__dao_factory" matches too. The value
     * stored under it must be a DAOFactory.
     */
    public final static String PROPERTY_DAO_FACTORY = "__DAO_FACTORY";
    /**
     * Prefijo de las propiedades que declaran un comando: "COMMAND-identificador=clase".
     */
    private static final String PROPERTY_DECLARATION = "COMMAND-";

    /**
     * The Log to which all logging calls will be made.
     */
    protected static Log LOGGER = LogFactory.getLog(CommandFactoryImpl.class);
    // Propiedades a establecer en los commandos(identificador-hashmap)

    protected final static Properties properties = new Properties();

    /**
     * Created lazily by getInstance() and reset to null by destroy(), so the next getInstance()
     * builds and loads a fresh factory.
     */
    private static CommandFactoryImpl _instance = null;

    /**
     * Factoría de DAOs necesaria para el cmd.
     */
    private DAOFactory daoFactory;
    /**
     * identificador del Comando - nombre de la clase
     */
    private Map<String, String> _cmdDeclarations = null;
    /**
     * identificador (clase) - instancia (que pasa a ser singleton)
     */
    private Map<String, EditorCommand> _cmdInstances = null;

    /**
     * Every declared type except the class mapped to "AggrCmd" is flyweight. The first request
     * builds, configures and caches it, and later requests return that same object. Aggregated
     * commands are new on each call and are not passed through configureCommand here.
     */
    private EditorCommand getInstance(String cmdType, Map<String, String> params) throws CommandException
    {

        EditorCommand cmd = null;
        if (isFlyweight(cmdType))
        {
            if (!_cmdInstances.containsKey(cmdType))
            {
                if (!checkDeclaredCommand(cmdType))
                    throw new CommandException("Clase de comando no reconocida: " + cmdType);

                cmd = newInstance(cmdType, params);
                // Configured before caching so the stored instance already carries the DAO factory
                // and flags.
                configureCommand(cmd);
                _cmdInstances.put(cmdType, cmd);
            } else
            {
                cmd = _cmdInstances.get(cmdType);
            }
        } else
        {
            cmd = newInstance(cmdType, params);

        }

        return cmd;
    }

    /**
     * fija los valores de la factoría.
     */
    private void init()
    {
        // Cached instances sit in a Hashtable, whose single get and put calls are synchronized.
        // Order of the steps below matters: defaults first, then the file, so a file entry with
        // the same identifier replaces the default class.
        _cmdDeclarations = new HashMap<String, String>();
        _cmdInstances = new Hashtable<String, EditorCommand>();
        // valores por defecto
        loadDefaultDeclarations();
        // se carga las declaraciones específicas del fichero de propiedades
        readPropertiesFile();
        // como el propio fichero puede sobreescribir las propiedades, se vuelven a cargar las que
        // especfica el fichero.
        readDeclarationsFromProperties();

    }

    public void addInstance(EditorCommand cmd, String cmdType) throws CommandException
    {
        // The first registration wins. If the type is already cached, the given command is ignored
        // and not configured.
        if (!_cmdInstances.containsKey(cmdType))
        {
            if (!checkDeclaredCommand(cmdType))
                throw new CommandException("Clase de comando no reconocida: " + cmdType);
            configureCommand(cmd);
            _cmdInstances.put(cmdType, cmd);
        }
    }

    @Override
    public EditorCommand getCommand(String cmdType) throws CommandException
    {
        return getInstance(cmdType, null);
    }

    @Override
    public EditorCommand getCommand(String cmdType, Map<String, String> parameterMap)
            throws CommandException
    {
        return getInstance(cmdType, parameterMap);
    }

    public void init(DAOFactory daoFactory, HashMap<String, String> commands)
    {
        // Commands already cached keep the DAO factory they were configured with; only later
        // creations get this one.
        this.daoFactory = daoFactory;

        Set<String> keys = commands.keySet();

        for (String cmdName : keys)
        {
            // Applied after the defaults and the file, so these classes replace earlier
            // declarations of the same identifier, though not instances already cached.
            _cmdDeclarations.put(cmdName, commands.get(cmdName));
        }

    }

    /**
     * Implementa el patrón SINGLETON. La primera llamada realiza la inicialización de la factoría.
     * 
     * @return Instancia única
     */
    public static CommandFactoryImpl getInstance()
    {
        // The first call also loads the default declarations and commandFactory.properties.
        if (_instance == null)
        {
            _instance = new CommandFactoryImpl();
            _instance.init();
        }
        return _instance;
    }

    /**
     * Constructor por defecto para que no se pueda instanciar directamente y por tanto sólo se
     * utilice el SINGLETON.
     */
    private CommandFactoryImpl()
    {
    }

    private static ClassLoader getContextClassLoader()
    {
        ClassLoader classLoader = null;
        try
        {
            // Looked up reflectively. If the method or access is missing, or the call throws
            // SecurityException, classLoader stays null and this class's own loader is used. Any
            // other exception from the call is rethrown as LogConfigurationException.
            final Method method = Thread.class.getMethod("getContextClassLoader", null);

            try
            {
                classLoader = (ClassLoader) method.invoke(Thread.currentThread(), null);
            } catch (IllegalAccessException e)
            {
                // Exception ignored
            } catch (InvocationTargetException e)
            {
                if (!(e.getTargetException() instanceof SecurityException))
                {
                    throw new LogConfigurationException("Unexpected InvocationTargetException", e.getTargetException());
                }
            }
        } catch (NoSuchMethodException e)
        {
            // Exception ignored
        }

        if (classLoader == null)
        {
            classLoader = CommandFactoryImpl.class.getClassLoader();
        }

        return classLoader;
    }

    private static InputStream getResourceAsStream(final String name)
    {
        // Runs inside a privileged block, so a security manager checks this code's permissions
        // rather than the caller's. Yields null when the resource is not found.
        return (InputStream) AccessController.doPrivileged(new PrivilegedAction()
        {
            @Override
            public Object run()
            {
                ClassLoader threadCL = getContextClassLoader();

                if (threadCL != null)
                {
                    return threadCL.getResourceAsStream(name);
                } else
                {
                    // Reached only when this class's loader is also null, which is the case for
                    // classes loaded by the bootstrap loader.
                    return ClassLoader.getSystemResourceAsStream(name);
                }
            }
        });
    }

    /**
     * Retorna <cod>true</cod> si el tipo de commando es flyweight. Es decir, si únicamente se
     * instancia una vez.
     * 
     * @param cmdType
     * @return
     */
    private boolean isFlyweight(String cmdType)
    {
        // A type is flyweight unless its declared class equals the class declared for "AggrCmd",
        // so any other identifier mapped to that class is not cached either.
        String groupCmd = _cmdDeclarations.get("AggrCmd");
        String cmdClass = _cmdDeclarations.get(cmdType);
        return cmdClass == null || !cmdClass.equals(groupCmd);
    }

    /**
     * Carga las clases de comandos, identificadas por su nombre, por defecto.
     */
    private void loadDefaultDeclarations()
    {
        // Defaults only. Entries with the same identifier in commandFactory.properties or passed
        // to init(DAOFactory, HashMap) replace them.
        _cmdDeclarations.put("AggrCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.AggregatedCommandImpl");
        _cmdDeclarations.put("RasterNavCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.RasterNavigationCmd");
        _cmdDeclarations.put("VectorialNavCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.VectorialNavigationCmd");
        _cmdDeclarations.put("DivisionCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.DivisionCmd");
        _cmdDeclarations.put("UnionCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.UnionCmd");
        _cmdDeclarations.put("CreationCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.CreationCmd");
        _cmdDeclarations.put("MoveCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.MoveCmd");
        _cmdDeclarations.put("InfFeatureCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.InfoFeatureCmd");
        _cmdDeclarations.put("UpdFeatureCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.UpdateFeatureCmd");
        _cmdDeclarations.put("DelFeatureCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.DeleteFeatureCmd");
        _cmdDeclarations.put("SearchFeatureCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.SearchFeatureCommand");
        _cmdDeclarations.put("SaveFeatureCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.SaveFeatureCmd");
        _cmdDeclarations.put("EmptyCmd", "es.vellanor.ita.crtcyl.client.cmd.impl.EmptyCmd");
    }

    /**
     * Instancia una nueva clase de EditorCommand a partir del nombre del comando (declaración en el
     * fichero) y de la clase que lo implementa (especificación).
     * 
     * @param cmdType
     * @return
     * @throws CommandException
     */
    private EditorCommand newInstance(String cmdType, Map<String, String> parameterMap)
            throws CommandException
    {
        EditorCommand cmd;
        try
        {
            LOGGER.debug("Inicializando comando " + cmdType);
            // The declared class needs an accessible no-argument constructor. A class that is not
            // an EditorCommand fails the cast with an unwrapped ClassCastException.
            cmd = (EditorCommand) Class.forName(_cmdDeclarations.get(cmdType)).newInstance();
        } catch (InstantiationException e)
        {
            throw new CommandException("Error en la instanciación del objeto", e);
        } catch (IllegalAccessException e)
        {
            throw new CommandException("Error de acceso", e);
        } catch (ClassNotFoundException e)
        {
            throw new CommandException("Clase de comando no encontrada en classpath", e);
        }

        return cmd;

    }

    private void readDeclarationsFromProperties()
    {
        Set keys = properties.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            // The prefix match ignores case, and the identifier is everything after the first '-'.
            // "COMMAND-MoveCmd" declares "MoveCmd", "command-Move-Cmd" declares "Move-Cmd".
            if (key.toUpperCase().startsWith(PROPERTY_DECLARATION))
            {
                // le quitamos el prefijo
                String cmdType = key.substring(key.indexOf('-') + 1);

                String cmdClass = properties.getProperty(key);

                _cmdDeclarations.put(cmdType, cmdClass);

            }
        }
    }

    /**
     * Fija las propiedades declaradas en el fichero commandFactory.properties.
     */
    private void readPropertiesFile()
    {

        InputStream stream = getResourceAsStream(CONFIGURATION_FILE);
        if (stream != null)
        {

            // suponemos que el fichero se encuentra en el classpath
            try
            {
                LOGGER.info("Cargando configuración de comandos del fichero " + CONFIGURATION_FILE);
                // Loaded into the static properties shared by every factory instance. A missing
                // file is skipped silently, and a read error is only logged.
                properties.load(stream);
            } catch (IOException e)
            {
                LOGGER.error("Error en la carga del fichero de configuración " + CONFIGURATION_FILE, e);
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException e)
                {
                    // Exception ignored
                }
            }
        }

    }

    /**
     * Despite the parameter name, a declared identifier is expected, not a class name. The command
     * is always new and never cached.
     */
    public EditorCommand _getCommand(String cmdClass) throws CommandException
    {
        EditorCommand cmd = newInstance(cmdClass, null);
        configureCommand(cmd);
        return cmd;
    }

    public boolean checkDeclaredCommand(String cmdType)
    {
        if (!_cmdDeclarations.containsKey(cmdType))
        {
            return false;
        }
        return true;
    }

    /**
     * Inserta las propiedades así como las factorías en los comandos.
     * 
     * @param cmd
     */
    public void configureCommand(EditorCommand cmd)
    {

        // este método permite recorrer todos los comandos inicializándolos con
        // los DAOs que correspondan.
        AbstractEditionCommand auxCmd = (AbstractEditionCommand) cmd;

        auxCmd.setDaoFactory(daoFactory);

        // Only the class declared as "AggrCmd" is marked reusable; every other class is set
        // non-reusable. cmd must extend AbstractEditionCommand, or the cast above throws
        // ClassCastException.
        if (cmd.getClass().getName().equals(_cmdDeclarations.get("AggrCmd")))
        {
            auxCmd.setReusable(true);

        } else
        {
            auxCmd.setReusable(false);
        }
        auxCmd.setUndoable(true);// Por ahora todos son undoable

    }

    @Override
    public void destroy()
    {
        if (_cmdInstances != null)
            _cmdInstances.clear();
        _cmdInstances = null;
        if (_cmdDeclarations != null)
            _cmdDeclarations.clear();
        _cmdDeclarations = null;
        daoFactory = null;
        if (properties != null)
            properties.clear();
        // Also clears the static properties, so values given through setProperty are lost. The
        // next getInstance() reloads only the file.
        _instance = null;
    }

    @Override
    public AggregatedCommand getAggregatedCommand() throws CommandException
    {
        String aggregateCmd = "AggrCmd";
        return (AggregatedCommand) this.getInstance(aggregateCmd, null);
    }

    public String getClassName(String commandName)
    {
        return _cmdDeclarations.get(commandName);
    }

    @Override
    public void setProperties(Map<String, Object> parameterMap)
    {
        // Unlike setProperty, this does not look for the DAO factory key, so daoFactory is not
        // updated here. "COMMAND-" entries added after init are not turned into declarations.
        properties.putAll(parameterMap);

    }

    @Override
    public void setProperty(String key, Object value)
    {
        properties.put(key, value);
        if (PROPERTY_DAO_FACTORY.equals(key.toUpperCase()))
            daoFactory = (DAOFactory) value;
    }

}
