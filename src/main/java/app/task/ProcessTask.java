package app.task;

import java.io.Serializable;

import exceptions.TaskException;
import task.TaskSpec;

/**
 * Representa una tarea ejecutable que recibe su definición y un notificador.
 */
public interface ProcessTask extends Serializable
{
    /**
     * Método principal a realizar.
     **/
    void execute() throws TaskException;

    /**
     * Definición del sistema/proceso en el que se ejecuta la tarea.
     */
    void setDefinition(TaskSpec definition);

    /**
     * Asigna el listener de manera que se pueda notificar progreso, errores, etc. de la tarea
     */
    void setNotifier(TaskListener listener);
}
