// Stand-in for Google Play services' maps binder interface com.google.android.gms.maps.model.internal.ITileOverlayDelegate
// (play-services-maps is not on the class path), written from the first commit's TileOverlayDelegateProxy/Stub
// callers.
package maps.model.delegate;

import android.os.IInterface;

/**
 * Declares no calls, so its proxy and stub implement none.
 */
public interface TileOverlayDelegate extends IInterface {
}
