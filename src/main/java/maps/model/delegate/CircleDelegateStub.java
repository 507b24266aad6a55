package maps.model.delegate;

/**
 * Binder-side base for CircleDelegate. It attaches no interface descriptor.
 */
public abstract class CircleDelegateStub extends DelegateBinder implements CircleDelegate {
    public static final int RESERVED = 0;

    protected CircleDelegateStub() {
        super(null);
    }
}
