package androidx.fragment.app;

/**
 * The animation of a fragment's view that LayerMenuHelper's mode 4 keeps while it runs; no member
 * of it is used there.
 */
public final class FragmentViewAnimation {
}
