package maps.model.delegate;

/**
 * Binder-side base for PolygonDelegate. It attaches the descriptor that its proxy sends as the
 * token.
 */
public abstract class PolygonDelegateStub extends DelegateBinder implements PolygonDelegate {
    public static final int RESERVED = 0;

    protected PolygonDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IPolygonDelegate");
    }
}
