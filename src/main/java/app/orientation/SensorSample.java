package app.orientation;

/**
 * Value object for registering a single sensor sample.
 */
public final class SensorSample {

    /**
     * Timestamps come from System.currentTimeMillis() in OrientationTracker, in milliseconds.
     */
    public SensorSample(float newValue, long newTimestamp) {
        this.value = newValue;
        this.timestamp = newTimestamp;
    }

    public final float value;
    public final long timestamp;

}
