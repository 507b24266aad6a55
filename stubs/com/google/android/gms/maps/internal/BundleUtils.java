// Stand-in for Google Play services' maps-internal bundle helpers (play-services-maps is not on the
// class path), written from the first commit's MapFragmentLifecycleDelegate, which copies the saved
// state into a fresh bundle for the delegate and back.
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.Parcelable;

public final class BundleUtils {

    private BundleUtils() {
    }

    /** Copies every entry of from into to; nothing when either is null. */
    public static void copyBundle(Bundle from, Bundle to) {
        if (from != null && to != null) {
            to.putAll(from);
        }
    }

    public static void putParcelable(Bundle bundle, String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }
}
