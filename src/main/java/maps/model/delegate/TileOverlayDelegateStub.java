package maps.model.delegate;

/**
 * Binder-side base for TileOverlayDelegate. It attaches the descriptor that its proxy sends as the
 * token.
 */
public abstract class TileOverlayDelegateStub extends DelegateBinder implements TileOverlayDelegate {
    public static final int RESERVED = 0;

    protected TileOverlayDelegateStub() {
        super("com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
    }
}
