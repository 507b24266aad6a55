/*
 * Adapts a Fragment's lifecycle to a remote IMapFragmentDelegate: each callback forwards to the
 * delegate and rethrows RemoteException as the unchecked RuntimeRemoteException. Callbacks that
 * carry state copy the caller's Bundle into a fresh one, pass that to the delegate and copy it
 * back, so whatever the delegate writes ends up in the caller's Bundle. Android objects cross to
 * the delegate inside ObjectWrapper. onCreate also adds the fragment's "MapOptions" argument to
 * the state it forwards.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.internal.BundleUtils;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.MapLifecycleDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.vividsolutions.jts.util.SupportUtils;

import wrapper.ObjectWrapper;
import wrapper.WrappedView;

/**
 * Forwards the lifecycle of a map fragment to its remote delegate.
 * 
 */
final class MapFragmentLifecycleDelegate implements MapLifecycleDelegate {

	/**
	 * Delegate.
	 */
	private final IMapFragmentDelegate delegate;

	/**
	 * Fragment.
	 */
	private final Fragment fragment;

	/**
	 * Both references go through SupportUtils.checkNotNull before they are stored, since every
	 * callback depends on them.
	 */
	public MapFragmentLifecycleDelegate(final Fragment fragment, final IMapFragmentDelegate delegate) {
		SupportUtils.checkNotNull(delegate);
		this.delegate = delegate;
		SupportUtils.checkNotNull(fragment);
		this.fragment = fragment;
	}

	@Override
	public final void onInflate(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
		// The options come from the attrs bundle under "MapOptions", so attrs must not be null.
		final GoogleMapOptions options = attrs.getParcelable("MapOptions");
		try {
			// Every Bundle-carrying method here copies in, calls the delegate, then copies back;
			// skipping the second copy would lose the delegate's writes.
			final Bundle mapSaveInstanceState = new Bundle();
			BundleUtils.copyBundle(savedInstanceState, mapSaveInstanceState);
			this.delegate.onInflate(new ObjectWrapper(activity), options, mapSaveInstanceState);
			BundleUtils.copyBundle(mapSaveInstanceState, savedInstanceState);
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		try {
			final Bundle mapSaveInstanceState = new Bundle();
			BundleUtils.copyBundle(savedInstanceState, mapSaveInstanceState);
			// The inflater and container are wrapped on the way in, and the returned wrapped view
			// is unwrapped to an Android View.
			final WrappedView view = this.delegate.onCreateView(new ObjectWrapper(layoutInflater),
					new ObjectWrapper(container), mapSaveInstanceState);
			BundleUtils.copyBundle(mapSaveInstanceState, savedInstanceState);
			return (View) ObjectWrapper.unwrap(view);
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		try {
			final Bundle mapSaveInstanceState = new Bundle();
			BundleUtils.copyBundle(savedInstanceState, mapSaveInstanceState);
			// The fragment's arguments supply "MapOptions", so options set when the fragment was
			// created reach the delegate even without saved state.
			final Bundle arguments = this.fragment.getArguments();
			if (arguments != null && arguments.containsKey("MapOptions")) {
				BundleUtils.putParcelable(mapSaveInstanceState, "MapOptions", arguments.getParcelable("MapOptions"));
			}
			this.delegate.onCreate(mapSaveInstanceState);
			BundleUtils.copyBundle(mapSaveInstanceState, savedInstanceState);
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onResume() {
		try {
			this.delegate.onResume();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onPause() {
		try {
			this.delegate.onPause();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onDestroy() {
		try {
			this.delegate.onDestroy();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onSaveInstanceState(final Bundle stateBundle) {
		try {
			final Bundle saveInstanceState = new Bundle();
			BundleUtils.copyBundle(stateBundle, saveInstanceState);
			this.delegate.onSaveInstanceState(saveInstanceState);
			BundleUtils.copyBundle(saveInstanceState, stateBundle);
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onStart() {
		try {
			this.delegate.onStart();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onStop() {
		try {
			this.delegate.onStop();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onDestroyView() {
		try {
			this.delegate.onDestroyView();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void onLowMemory() {
		try {
			this.delegate.onLowMemory();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	/**
	 * Uses the same copy-in, copy-back pattern for the ambient bundle.
	 */
	public final void onEnterAmbient(final Bundle amback) {
		try {
			final Bundle saveInstanceState = new Bundle();
			BundleUtils.copyBundle(amback, saveInstanceState);
			this.delegate.onEnterAmbient(saveInstanceState);
			BundleUtils.copyBundle(saveInstanceState, amback);
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void onExitAmbient() {
		try {
			this.delegate.onExitAmbient();
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public final void getMapAsync(final OnMapReadyCallback onMapReadyCallback) {
		try {
			// The callback is wrapped together with this delegate, so the remote side calls back
			// through MapReadyCallbackWrapper.
			this.delegate.getMapAsync(new MapReadyCallbackWrapper(this, onMapReadyCallback));
		} catch (final RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}
}
