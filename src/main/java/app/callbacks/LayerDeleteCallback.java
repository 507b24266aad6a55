package app.callbacks;

/**
 * Owner of a layer or table list that writes the list back to the project file.
 */
public interface LayerDeleteCallback {
    void saveLayers();
}
