package androidx.fragment.app;

/**
 * Special effect (the running animation of a fragment's view) that is told when it is done,
 * e.g. when its animation is cancelled.
 */
public interface SpecialEffect {
    void completeSpecialEffect();
}
