// Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (see Projection).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
