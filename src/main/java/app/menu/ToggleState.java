/*
 * Holds one mutable enabled flag, which starts as false.
 */
package app.menu;

public final class ToggleState {
    public boolean enabled;

    public ToggleState() {
        enabled = false;
    }
}
