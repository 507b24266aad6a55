package task;

/**
 * Lanzador de tareas de usuario (es.vellanor.ita.crtdrd.task.impl.TaskLauncher).
 */
public interface TaskExecutor {
}
