package app.photo.metadata;

/**
 * El fichero de una foto no trae posición GPS y el gestor de su capa la exige.
 */
public final class NoGpsPositionException extends Exception {

    public NoGpsPositionException(String message) {
        super(message);
    }
}
