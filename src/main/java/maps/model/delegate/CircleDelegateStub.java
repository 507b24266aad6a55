package maps.model.delegate;

/**
 * Binder-side base for CircleDelegate. It attaches the descriptor that its proxy sends as the
 * token.
 */
public abstract class CircleDelegateStub extends DelegateBinder implements CircleDelegate {
    public static final int RESERVED = 0;

    protected CircleDelegateStub() {
        super("com.google.android.gms.maps.model.internal.ICircleDelegate");
    }
}
