package wrapper;

import android.os.IInterface;

/**
 * An object handed across the map delegate's binder interface, wrapped.
 */
public interface WrappedView extends IInterface {
}
