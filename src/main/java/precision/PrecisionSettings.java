package precision;

/**
 * Precision of the distance computations: 0 is full floating precision.
 */
public final class PrecisionSettings {
    public static final int MODE = 0;

    private PrecisionSettings() {
    }
}
