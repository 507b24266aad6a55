package maps.model.delegate;

/**
 * Binder-side base for GroundOverlayDelegate. It attaches no interface descriptor.
 */
public abstract class GroundOverlayDelegateStub extends DelegateBinder implements GroundOverlayDelegate {
    public static final int RESERVED = 0;

    protected GroundOverlayDelegateStub() {
        super(null);
    }
}
