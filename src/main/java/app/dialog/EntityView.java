package app.dialog;

/**
 * Screen that shows the entities a LayerFilterLoader pages in.
 */
public interface EntityView {
}
