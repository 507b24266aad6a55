package maps.model.delegate;

/**
 * Binder-side base for PolylineDelegate. It attaches the descriptor that its proxy sends as the
 * token.
 */
public abstract class PolylineDelegateStub extends DelegateBinder implements PolylineDelegate {
    public static final int RESERVED = 0;

    protected PolylineDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }
}
