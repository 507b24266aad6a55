package wrapper;

import android.os.Binder;
import android.os.IBinder;

/**
 * Wraps a local object (activity, inflater, container, view) so it can be handed to the map
 * delegate; unwrap gives it back.
 */
public final class ObjectWrapper extends Binder implements WrappedView {

    private final Object wrapped;

    public ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The object inside a wrapper made by this class; null for null. */
    public static Object unwrap(WrappedView wrapper) {
        return wrapper == null ? null : ((ObjectWrapper) wrapper).wrapped;
    }
}
