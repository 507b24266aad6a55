package exceptions;

/**
 * Error al instanciar, configurar o lanzar una tarea.
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = 2086346925047405733L;

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
