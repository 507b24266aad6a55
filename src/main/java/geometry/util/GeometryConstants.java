package geometry.util;

/**
 * Constants of the buffer precision scale.
 */
public final class GeometryConstants {
    /**
     * Base of the precision scale: scales are powers of 10.
     */
    public static final int BASE_VALUE = 10;

    private GeometryConstants() {
    }
}
