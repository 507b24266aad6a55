// Stand-in for Google Play services' maps binder stub of the marker-click listener (play-services-maps
// is not on the class path), written from the first commit's MarkerClickListenerWrapper, its only
// subclass: the map's side hands it the delegate of the clicked marker.
package com.google.android.gms.maps.internal;

import maps.model.delegate.MarkerDelegate;

public abstract class OnMarkerClickListenerStub {

    public abstract boolean onMarkerClick(MarkerDelegate markerDelegate);
}
