package maps.model.delegate;

/**
 * Binder-side base for IndoorLevelDelegate. It attaches the descriptor that its proxy sends as the
 * token.
 */
public abstract class IndoorLevelDelegateStub extends DelegateBinder implements IndoorLevelDelegate {
    public static final int RESERVED = 0;

    protected IndoorLevelDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }
}
