package maps.model.delegate;

/**
 * Binder-side base for PolygonDelegate. It attaches no interface descriptor.
 */
public abstract class PolygonDelegateStub extends DelegateBinder implements PolygonDelegate {
    public static final int RESERVED = 0;

    protected PolygonDelegateStub() {
        super(null);
    }
}
