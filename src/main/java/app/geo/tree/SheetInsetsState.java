package app.geo.tree;

/**
 * What a bottom sheet's window-insets listener (ObjectHolder, default kind) works on: the sheet's
 * behaviour and whether the gesture insets count.
 */
public final class SheetInsetsState {

    public Object behavior;

    public boolean useGestureInsets;
}
