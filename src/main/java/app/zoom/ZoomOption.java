/*
 * One zoom list entry: the label shown and its zoom factor.
 */
package app.zoom;

public final class ZoomOption {
    public final String label;
    public final double zoom;

    public ZoomOption(String label, double zoom) {
        this.label = label;
        this.zoom = zoom;
    }
}
