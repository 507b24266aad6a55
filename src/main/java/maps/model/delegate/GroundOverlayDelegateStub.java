package maps.model.delegate;

/**
 * Binder-side base for GroundOverlayDelegate. It attaches the descriptor that its proxy sends as
 * the token.
 */
public abstract class GroundOverlayDelegateStub extends DelegateBinder implements GroundOverlayDelegate {
    public static final int RESERVED = 0;

    protected GroundOverlayDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
    }
}
