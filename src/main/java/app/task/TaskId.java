package app.task;

/**
 * Contenedor de id de tarea.
 */
public final class TaskId
{
    /**
     * Boxed, so it stays null until an id is assigned.
     */
    public Long id;
}
