package maps.model.delegate;

/**
 * Binder-side base for TileOverlayDelegate. It attaches no interface descriptor.
 */
public abstract class TileOverlayDelegateStub extends DelegateBinder implements TileOverlayDelegate {
    public static final int RESERVED = 0;

    protected TileOverlayDelegateStub() {
        super(null);
    }
}
