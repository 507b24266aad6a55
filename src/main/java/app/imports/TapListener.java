package app.imports;

/**
 * Receives the touch down events of the map container (TouchLayout). TouchLayout hands them to the
 * current tool of the sketch editor that registers itself here.
 */
public interface TapListener {
}
