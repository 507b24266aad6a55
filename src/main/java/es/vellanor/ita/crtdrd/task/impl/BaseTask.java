package es.vellanor.ita.crtdrd.task.impl;

import java.util.Map;

import app.task.ProcessTask;
import app.task.TaskListener;
import task.TaskSpec;
import exceptions.TaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Template for tasks: execute() fixes the order configure, execute, finalize, and subclasses
 * supply each step. An exception from doConfigure skips the other two, and a runtime exception
 * from doExecute skips doFinalize. The definition must be a TaskDefinition, because execute and
 * getParameter cast it.
 */
public abstract class BaseTask implements ProcessTask {

    protected static final Log LOGGER = LogFactory.getLog(BaseTask.class);




    protected static final int NUM_REINTENTOS = 3;
    protected static final int LAPSE_SECS = 10;

    protected Long taskId;

    /** Especificación de la tarea **/
    protected TaskSpec definition;


    /** Nombre del parámetro WORKSPACE **/
    public static final String PARAM_WORKSPACE = "WORKSPACE";
    /**
     * PARAM_WORKSPACE and PARAM_APPLICATION are the same key, "WORKSPACE", so both names address
     * one parameter.
     */
    protected String wks;

    /** Nombre del parámetro USERNAME **/
    public static final String PARAM_USERNAME = "USERNAME";


    /**
     * Nombre de parámetro para especificar la contraseña del usuario
     */
    public static final String PARAM_PASSWORD = "PASSWORD";

    /**
     * Nombre de parámetro para especificar la URL de end-point del servidor
     */
    public static final String PARAM_ENDPOINT = "ENDPOINT";

    /**
     * Nombre de parámetro para especificar la aplicación sobre la que se realiza la sincronización
     */
    public static final String PARAM_APPLICATION = "WORKSPACE";

    /**
     * Nombre de parámetro para especificar la clase que instancia la factoría de datos
     */
    public static final String PARAM_FACTORY_CLASSNAME = "FACTORY_CLAZZ";

    /**
     * Nombre de parámetro para especificar el directorio local donde se almacenarán los ficheros binarios
     */
    public static final String PARAM_DOWNLOAD_FOLDER = "DOWNLOAD_FOLDER";

    /** Nombre de parámetro opcional para configurar el acceso lectura/escritura al DocumentServer */
    public static final String PARAM_READWRITE = "READWRITE";
    /** La tarea tiene acceso de lectura?*/
    protected Boolean read = false;


    protected String downloadFolder;

    /**
     * Nombre del parámetro que recoge la lista de ficheros sobre los que operar
     */
    public static final String PARAM_FILE_LIST = "FILE_LIST";

    /**
     * Lista de ficheros sobre los que se operará
     */
    protected String[] fileList;


    /** Notificador */
    private TaskListener notifier;


    /**
     * Configura la tarea con los parámetros de su definición y después la ejecuta y la finaliza
     **/
    @Override
    public final void execute() throws TaskException {
        // configuración de la tarea
        doConfigure(((TaskDefinition) getDefinition()).parameters);
        // ejecución de la tarea
        doExecute();
        // finalización de la tarea
        doFinalize();
    }

    /**
     * Configura la tarea con los parámetros que recibe, de propósito general
     *
     * @param parameters Lista de parámetros de configuración: la clave es el nombre del parámetro y su valor depende de la tarea
     */
    public abstract void doConfigure(Map parameters) throws TaskException;

    /**
     * Realiza la tarea
     */
    public abstract void doExecute();

    /**
     * Finaliza la tarea
     */
    public abstract void doFinalize();

    /**
     * Devuelve el identificador de la tarea
     *
     * @return Identificador
     */
    public Long getTaskId() {
        return taskId;
    }

    /**
     * Establece un identificador para la tarea
     *
     * @param taskId identificador de la tarea
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    protected static final long MAX_WAIT_MS =  (10 * 60 * 1000); // máximo = 10 minutos
    /**
     * 10 * 60 * 1000 = 600000 ms, and dividing by 60000 gives 10 minutes.
     */
    protected static final long MAX_WAIT_MIN = (MAX_WAIT_MS / 60000); // en minutos

    /**
     * Espera (bloqueante) el número de segundos especificado
     *
     * @param segundos Segundos que se retrasa la tarea
     **/
    public void waitFor(int segundos) {
        try {
            // The product is an int, so values above 2,147,483 seconds overflow before reaching
            // sleep.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The wait ends early without
            // an exception.
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Obtiene un parámetro de la definición
     *
     * @param key Nombre del parámetro
     * @return Objeto
     */
    public Object getParameter(String key) {
        TaskDefinition def = (TaskDefinition) getDefinition();
        // Returns null both for an absent key and for a key stored with a null value.
        return def.parameters.get(key);
    }


    /**
     * Obtiene el notificador de progreso de la tarea; si no hay ninguno, usa el notificador por defecto
     **/
    public TaskListener notifier() {
        // The default notifier is created lazily and kept, so later calls return the same
        // instance.
        if (notifier == null) {
            LOGGER.info("No se especificó un notificador de progreso para la tarea, se utiliza el notificador por defecto " +
                    "EmptyTaskProgressNotifier.");
            notifier = new LoggingTaskNotifier();
        }
        return notifier;
    }

    public TaskSpec getDefinition(){
        return definition;
    }

    @Override
    public void setDefinition(TaskSpec definition){
        this.definition = definition;
    }

    /** Establece el notificador de progreso de la tarea **/
    @Override
    public void setNotifier(TaskListener notifier){
        this.notifier = notifier;
    }
}
