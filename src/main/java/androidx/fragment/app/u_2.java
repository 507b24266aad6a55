package androidx.fragment.app;

/**
 * The unchecked error the SpatiaLite DAOs throw when a feature to save has no primary key.
 */
public class u_2 extends RuntimeException {

    public u_2(String message) {
        super(message);
    }
}
