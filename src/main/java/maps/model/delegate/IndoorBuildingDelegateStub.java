package maps.model.delegate;

/**
 * Binder-side base for IndoorBuildingDelegate. It attaches no interface descriptor.
 */
public abstract class IndoorBuildingDelegateStub extends DelegateBinder implements IndoorBuildingDelegate {
    public static final int RESERVED = 0;

    protected IndoorBuildingDelegateStub() {
        super(null);
    }
}
