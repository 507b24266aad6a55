/*
 * Declares no calls; it only types binder objects for the bitmap descriptor factory.
 */
package maps.model.delegate;

import android.os.IInterface;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
}
