package com.vividsolutions.jts.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.security.GetCredentialsActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers that the shrinker gathered into one class: the Kotlin runtime's parameter null
 * check and map capacity, the layout direction of a view, spherical distance and heading, the
 * location service check, and the Google account lookup and chooser. Each member that stands for
 * a library method does what that method does.
 */
public final class MixedHelpers {

    /** Earth radius in metres used by the spherical distance, as in the maps utility library. */
    public static final double EARTH_RADIUS = 6371009;

    /** Class of the background location tracking service that isLocationServiceRunning looks for. */
    public static final String LOCATION_SERVICE_CLASS = "es.vellanor.ita.crtdrd.tools.location.LocationSketchService";

    /** Request code of the account chooser; GetCredentialsActivity.onActivityResult reads it. */
    public static final int CHOOSE_ACCOUNT_REQUEST = 4000477;

    /** Ellipsoid constants set by the map fragment while it computes its projection series. */
    public static double eccentricitySquared;
    public static double thirdFlattening;

    private MixedHelpers() {
    }

    /** Kotlin Intrinsics.checkNotNullParameter. */
    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /**
     * Kotlin's mapCapacity: the HashMap capacity that holds expectedSize entries without
     * rehashing at the default load factor.
     */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) ((float) expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /** Material ViewUtils.isLayoutRtl. */
    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Great-circle distance in metres between two positions (haversine on a sphere of
     * EARTH_RADIUS), as SphericalUtil.computeDistanceBetween.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double lat2 = Math.toRadians(to.latitude);
        double lng2 = Math.toRadians(to.longitude);
        double sinLat = Math.sin((lat1 - lat2) * 0.5);
        double sinLng = Math.sin((lng1 - lng2) * 0.5);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * Math.asin(Math.sqrt(h)) * EARTH_RADIUS;
    }

    /**
     * Initial heading in degrees clockwise from north, in [-180, 180), of the great circle from
     * one position to another, as SphericalUtil.computeHeading.
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        double toLng = Math.toRadians(to.longitude);
        double dLng = toLng - fromLng;
        double heading = Math.atan2(
                Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng));
        double degrees = Math.toDegrees(heading);
        // wrap into [-180, 180)
        return ((degrees + 180) % 360 + 360) % 360 - 180;
    }

    /** True while LocationSketchService is among the running services. */
    public static boolean isLocationServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LOCATION_SERVICE_CLASS.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Name of the Google account saved as the credential, or null when none is saved. */
    public static String getSavedAccountName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(GetCredentialsActivity.CREDENTIAL_NAME, null);
    }

    /**
     * Opens the system account chooser for Google accounts, with selected preselected when not
     * null. The chosen name comes back to onActivityResult under CHOOSE_ACCOUNT_REQUEST.
     */
    public static void chooseAccount(Activity activity, Account selected) {
        Intent intent = AccountManager.newChooseAccountIntent(selected, null, new String[]{"com.google"},
                null, null, null, null);
        activity.startActivityForResult(intent, CHOOSE_ACCOUNT_REQUEST);
    }
}
