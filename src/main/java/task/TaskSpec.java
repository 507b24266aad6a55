package task;

/**
 * Definición de una tarea de usuario (es.vellanor.ita.crtdrd.task.impl.TaskDefinition), que
 * recibe la tarea antes de ejecutarse.
 */
public interface TaskSpec {
}
