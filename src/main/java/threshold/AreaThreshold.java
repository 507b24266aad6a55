package threshold;

/**
 * Area limit, in the squared units of the geometry, at or below which a hole is dropped.
 */
public final class AreaThreshold {
    public final double value;

    public AreaThreshold(double value) {
        this.value = value;
    }
}
