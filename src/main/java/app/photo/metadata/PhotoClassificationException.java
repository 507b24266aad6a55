package app.photo.metadata;

/**
 * No se ha podido enlazar una foto con la capa de la geometría a la que pertenece.
 */
public final class PhotoClassificationException extends Exception {

    public PhotoClassificationException(String message) {
        super(message);
    }
}
