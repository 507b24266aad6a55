package maps.model.delegate;

/**
 * Binder-side base for MapCapabilitiesDelegate. It attaches no interface descriptor.
 */
public abstract class MapCapabilitiesDelegateStub extends DelegateBinder implements MapCapabilitiesDelegate {
    public static final int RESERVED = 0;

    protected MapCapabilitiesDelegateStub() {
        super(null);
    }
}
