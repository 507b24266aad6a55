package maps.model.delegate;

/**
 * Binder-side base for BitmapDescriptorFactoryDelegate. It attaches no interface descriptor.
 */
public abstract class BitmapDescriptorFactoryStub extends DelegateBinder implements BitmapDescriptorFactoryDelegate {
    public static final int RESERVED = 0;

    protected BitmapDescriptorFactoryStub() {
        super(null);
    }
}
