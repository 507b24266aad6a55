package maps.model.delegate;

/**
 * Binder-side base for IndoorLevelDelegate. It attaches no interface descriptor.
 */
public abstract class IndoorLevelDelegateStub extends DelegateBinder implements IndoorLevelDelegate {
    public static final int RESERVED = 0;

    protected IndoorLevelDelegateStub() {
        super(null);
    }
}
