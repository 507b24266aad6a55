package maps.model.delegate;

/**
 * Binder-side base for BitmapDescriptorFactoryDelegate. It attaches the descriptor that its proxy
 * sends as the token.
 */
public abstract class BitmapDescriptorFactoryStub extends DelegateBinder implements BitmapDescriptorFactoryDelegate {
    public static final int RESERVED = 0;

    protected BitmapDescriptorFactoryStub() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
