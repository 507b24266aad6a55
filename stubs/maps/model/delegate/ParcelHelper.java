// Stand-in for Google Play services' maps parcel codec helpers (play-services-maps is not on the class
// path), written from the first commit's TileProviderDelegateProxy/Stub callers.
package maps.model.delegate;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers shared by the delegate proxies and stubs.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    /**
     * Reads what TileProviderDelegateStub writes: a 0 marker for null, else 1 followed by the
     * object.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Called once every argument has been read: a request with data left over was written for
     * another call, and is refused.
     */
    public static void validateHeader(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
