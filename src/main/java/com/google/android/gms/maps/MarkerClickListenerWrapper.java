package com.google.android.gms.maps;

import maps.model.delegate.MarkerDelegate;

import com.google.android.gms.maps.internal.OnMarkerClickListenerStub;
import com.google.android.gms.maps.model.Marker;

/**
 * {@link GoogleMap.OnMarkerClickListener} stub.
 *
 */
final class MarkerClickListenerWrapper extends OnMarkerClickListenerStub {

	/**
	 * Marker click listener.
	 */
	final GoogleMap.OnMarkerClickListener listener;

	/**
	 * @param map the map the listener is set on
	 * @param listener the listener to set
	 */
	public MarkerClickListenerWrapper(final GoogleMap map, final GoogleMap.OnMarkerClickListener listener) {
		// The map is not kept; only the listener is stored.
		this.listener = listener;
	}

	/**
	 * Notifies the client when the given {@link Marker} is clicked.
	 *
	 * @param markerDelegate delegate of the clicked marker
	 * @return <code>true</code> to indicate that this event has been handled by
	 *         the client and to prevent any additional event processing from
	 *         taking place.
	 */
	@Override
	public boolean onMarkerClick(final MarkerDelegate markerDelegate) {
		// Each click wraps the delegate in a new Marker instance.
		final Marker marker = new Marker(markerDelegate);
		// A null listener fails here with NullPointerException on the first click.
		return this.listener.onMarkerClick(marker);
	}
}
