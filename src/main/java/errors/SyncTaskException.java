package errors;

/**
 * Error al lanzar la tarea de sincronización.
 */
public class SyncTaskException extends Exception {

    public SyncTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
