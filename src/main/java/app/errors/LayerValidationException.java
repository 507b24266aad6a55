package app.errors;

/**
 * Error al validar o guardar la configuración de una capa, con la excepción original como causa.
 */
public class LayerValidationException extends Exception {

    private static final long serialVersionUID = -1843209577520373846L;

    public LayerValidationException(Exception cause) {
        super(cause);
    }
}
