// Stand-in for Google Play services' maps-internal wrapper of an OnMapReadyCallback (play-services-maps
// is not on the class path), written from the first commit's MapFragmentLifecycleDelegate, which
// hands it to the fragment delegate: the delegate calls onMapReady with the map once it is ready.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.MapLifecycleDelegate;

public final class MapReadyCallbackWrapper {

    private final OnMapReadyCallback callback;

    /** The lifecycle delegate that made it is not needed to deliver the map. */
    public MapReadyCallbackWrapper(MapLifecycleDelegate owner, OnMapReadyCallback callback) {
        this.callback = callback;
    }

    public void onMapReady(GoogleMap map) {
        callback.onMapReady(map);
    }
}
