package app.geo.tree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location tracker that the photo screen reads its last fix from. */
@RunWith(RobolectricTestRunner.class)
public class LocationMenuCallbackTest {

    @Test
    public void trackerNeedsALocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationMenuCallback denied = new LocationMenuCallback(app);
        assertFalse(denied.enabled);
        assertSame(app.getSystemService(Context.LOCATION_SERVICE), denied.owner);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(new LocationMenuCallback(app).enabled);
    }
}
