package maps.model.delegate;

/**
 * Binder-side base for MapCapabilitiesDelegate. It attaches the descriptor that its proxy sends as
 * the token.
 */
public abstract class MapCapabilitiesDelegateStub extends DelegateBinder implements MapCapabilitiesDelegate {
    public static final int RESERVED = 0;

    protected MapCapabilitiesDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IMapCapabilitiesDelegate");
    }
}
