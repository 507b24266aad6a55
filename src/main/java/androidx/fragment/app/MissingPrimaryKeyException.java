package androidx.fragment.app;

/**
 * The unchecked error the SpatiaLite DAOs throw when a feature to save has no primary key.
 */
public class MissingPrimaryKeyException extends RuntimeException {

    public MissingPrimaryKeyException(String message) {
        super(message);
    }
}
