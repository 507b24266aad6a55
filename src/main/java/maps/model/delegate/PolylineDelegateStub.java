package maps.model.delegate;

/**
 * Binder-side base for PolylineDelegate. It attaches no interface descriptor.
 */
public abstract class PolylineDelegateStub extends DelegateBinder implements PolylineDelegate {
    public static final int RESERVED = 0;

    protected PolylineDelegateStub() {
        super(null);
    }
}
