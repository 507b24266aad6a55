package com.vividsolutions.jts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Members of the merged helper class that the edit tools and the Google-account login rest on. */
@RunWith(RobolectricTestRunner.class)
public class MergedHelpersTest {

    /** The move/rotate/scale tools turn a drag into metres and a heading in [-180, 180). */
    @Test
    public void distanceAndHeadingOnTheSphere() {
        LatLng origin = new LatLng(0, 0);
        assertEquals(6371009 * Math.PI / 180, a_2.z(origin, new LatLng(1, 0)), 1e-6);
        assertEquals(0, a_2.A(origin, new LatLng(1, 0)), 1e-9);
        assertEquals(90, a_2.A(origin, new LatLng(0, 1)), 1e-9);
        assertEquals(-90, a_2.A(origin, new LatLng(0, -1)), 1e-9);
        assertEquals(-180, a_2.A(origin, new LatLng(-1, 0)), 1e-9);
    }

    /** The Google credential resolver uses the first Google account, else opens the chooser. */
    @Test
    public void googleAccountOrChooser() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(a_2.e0(context));
        shadowOf(AccountManager.get(context)).addAccount(new Account("ana@example.org", "com.google"));
        assertEquals("ana@example.org", a_2.e0(context));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        a_2.S0(activity, null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4000477, started.requestCode);
    }

    /** The location tool starts in stop mode only while the tracking service runs. */
    @Test
    public void trackingServiceRunning() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(a_2.u0(context));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, a_2.LOCATION_SERVICE_CLASS);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        assertTrue(a_2.u0(context));
    }
}
