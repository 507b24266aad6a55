package boundary;

/**
 * Number of line ends met at one coordinate.
 */
public final class CoordinateCounter {
    public int count;
}
