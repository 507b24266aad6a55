/*
 * Contract for asking for several permissions at once, keyed by permission name. createIntent
 * packs the String[] input into a REQUEST_PERMISSIONS Intent, getSynchronousResult returns a ready
 * result when the array is empty or every permission already passes checkSelfPermission, and
 * parseResult turns the returned names and grant codes into a map from name to Boolean. A check or
 * grant code of 0 counts as granted throughout. The input must be a String[]; other types fail the
 * cast.
 */
package app.contract;


import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RequestMultiplePermissions extends ActivityResultContract {

    @Override
    public Intent createIntent(ComponentActivity context, Object input) {
        String[] permissions = (String[])input;
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(context, "context");
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(permissions, "input");
        // The whole input array is stored under the PERMISSIONS extra; checkNotNullExpressionValue
        // throws if putExtra returned null.
        Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
        return intent;
    }

    @Override
    public SynchronousResult getSynchronousResult(ComponentActivity context, Object input) {
        String[] permissions = (String[])input;
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(context, "context");
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(permissions, "input");
        boolean emptyPermissions = false;
        // An empty array returns an empty map at once, with no permission checks.
        if(permissions.length == 0) {
            emptyPermissions = true;
        }

        if(emptyPermissions) {
            return new SynchronousResult(MapsKt.emptyMap());
        } else {
            boolean permissionsAlreadyGranted = true;

            // Stops at the first permission not granted, so a single missing one makes the method
            // return null.
            for(String permission : permissions) {
                boolean isPermissionGranted = false;
                if(ContextCompat.checkSelfPermission(context, permission) == 0) {
                    isPermissionGranted = true;
                }

                if(!isPermissionGranted) {
                    permissionsAlreadyGranted = false;
                    break;
                }
            }

            if(permissionsAlreadyGranted) {
                // Whatever mapCapacity gives for the count is raised to at least 16; e.g. three
                // permissions still get a capacity-16 map.
                int capacity = com.vividsolutions.jts.util.MixedHelpers.mapCapacity(permissions.length);
                if(capacity < 16) {
                    capacity = 16;
                }

                // LinkedHashMap keeps the array's order; a name listed twice becomes one key.
                Map map = (Map)(new LinkedHashMap(capacity));

                for(String permission : permissions) {
                    map.put(permission, Boolean.TRUE);
                }

                return new SynchronousResult(map);
            } else {
                return null;
            }
        }
    }

    @Override
    public Object parseResult(Intent result, int resultCode) {
        // Stays the empty map when either extra is missing as well.
        Map grantedByPermission = MapsKt.emptyMap();
        // A code other than RESULT_OK, or a null Intent, yields the empty map.
        if(resultCode == Activity.RESULT_OK && result != null) {
            String[] permissions = result.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = result.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if(grantResults != null && permissions != null) {
                ArrayList grantedList = new ArrayList(grantResults.length);
                for(int grantResult : grantResults) {
                    // Each grant code becomes TRUE only when it is 0.
                    grantedList.add(Boolean.valueOf(grantResult == 0));
                }

                ArrayList nonNullPermissions = new ArrayList();
                // Null names are dropped before pairing, so the name list can end up shorter than
                // the result list.
                for(String permission : permissions) {
                    if(permission != null) {
                        nonNullPermissions.add(permission);
                    }
                }

                // Pair permissions with their results, up to the shorter list
                Iterator permissionsIterator = nonNullPermissions.iterator();
                Iterator resultsIterator = grantedList.iterator();
                ArrayList pairs = new ArrayList(Math.min(nonNullPermissions.size(), grantedList.size()));

                while(permissionsIterator.hasNext() && resultsIterator.hasNext()) {
                    Object left = permissionsIterator.next();
                    Object right = resultsIterator.next();
                    pairs.add(new Pair(left, right));
                }

                // toMap keeps the last value for a repeated name.
                grantedByPermission = MapsKt.toMap(pairs);
            }
        }

        return grantedByPermission;
    }
}
