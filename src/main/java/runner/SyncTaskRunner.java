package runner;

import es.vellanor.ita.crtdrd.task.impl.BaseTask;
import es.vellanor.ita.crtdrd.task.impl.TaskDefinition;
import es.vellanor.ita.crtdrd.task.impl.TaskLauncher;

import app.task.TaskListener;

import errors.SyncTaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lanza la tarea de sincronización: construye su definición con el servidor, el usuario, el
 * espacio de trabajo, los ficheros y la carpeta de descarga, y la entrega al lanzador, que la
 * ejecuta en segundo plano. El progreso y el fin llegan al notificador.
 */
public final class SyncTaskRunner {

    protected static final Log LOGGER = LogFactory.getLog(SyncTaskRunner.class);

    private final TaskLauncher launcher;
    private final TaskListener notifier;
    private final String endpoint;
    private final String user;
    private final String password;
    private final String workspace;
    private final String taskClassName;
    private final String downloadFolder;

    public SyncTaskRunner(TaskLauncher launcher, TaskListener notifier, String endpoint, String user,
                          String password, String workspace, String taskClassName, String downloadFolder) {
        this.launcher = launcher;
        this.notifier = notifier;
        this.endpoint = endpoint;
        this.user = user;
        this.password = password;
        this.workspace = workspace;
        this.taskClassName = taskClassName;
        this.downloadFolder = downloadFolder;
    }

    /**
     * Lanza la sincronización de los ficheros con el modo de lectura/escritura op ("RW", "R", "W").
     */
    public void run(String[] files, String op) throws SyncTaskException {
        TaskDefinition definition = new TaskDefinition();
        definition.user = user;
        definition.application = workspace;
        definition.notifier = notifier;
        definition.parameters.put(BaseTask.PARAM_ENDPOINT, endpoint);
        definition.parameters.put(BaseTask.PARAM_USERNAME, user);
        definition.parameters.put(BaseTask.PARAM_PASSWORD, password);
        definition.parameters.put(BaseTask.PARAM_WORKSPACE, workspace);
        definition.parameters.put(BaseTask.PARAM_FILE_LIST, files);
        definition.parameters.put(BaseTask.PARAM_READWRITE, op);
        definition.parameters.put(BaseTask.PARAM_DOWNLOAD_FOLDER, downloadFolder);
        try {
            definition.taskClass = Class.forName(taskClassName);
            long taskId = launcher.submit(definition);
            LOGGER.info("Lanzada la tarea de sincronización " + taskId);
        } catch (Exception e) {
            throw new SyncTaskException("No se pudo lanzar la tarea de sincronización", e);
        }
    }
}
