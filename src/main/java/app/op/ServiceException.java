package app.op;

/**
 * Error de una operación de servicio (tarea) con la excepción original como causa.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 4823014532208373115L;

    public ServiceException(Exception cause) {
        super(cause);
    }
}
