// Stand-in for Google Play services' maps-internal lifecycle delegate of a map fragment (play-services-maps
// is not on the class path), written from the first commit's MapFragmentLifecycleDelegate: the
// fragment lifecycle of Play services' LifecycleDelegate, plus getMapAsync.
package com.google.android.gms.maps.internal;

import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.maps.OnMapReadyCallback;

public interface MapLifecycleDelegate extends LifecycleDelegate {

    void getMapAsync(OnMapReadyCallback callback);
}
