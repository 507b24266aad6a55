// Stand-in for Google Play services' maps binder interface com.google.android.gms.maps.internal.IMapFragmentDelegate
// (play-services-maps is not on the class path), written from the first commit's
// MapFragmentLifecycleDelegate, its only caller: the remote side of a map fragment.
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapReadyCallbackWrapper;

import wrapper.WrappedView;

public interface IMapFragmentDelegate extends IInterface {

    void onInflate(WrappedView activity, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;

    WrappedView onCreateView(WrappedView inflater, WrappedView container, Bundle savedInstanceState)
            throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onEnterAmbient(Bundle ambientDetails) throws RemoteException;

    void onExitAmbient() throws RemoteException;

    void getMapAsync(MapReadyCallbackWrapper callback) throws RemoteException;
}
