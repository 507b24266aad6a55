package maps.model.delegate;

/**
 * Binder-side base for IndoorBuildingDelegate. It attaches the descriptor that its proxy sends as
 * the token.
 */
public abstract class IndoorBuildingDelegateStub extends DelegateBinder implements IndoorBuildingDelegate {
    public static final int RESERVED = 0;

    protected IndoorBuildingDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }
}
