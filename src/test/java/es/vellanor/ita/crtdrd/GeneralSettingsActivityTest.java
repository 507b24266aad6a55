/*
 * Tests the settings screen as the map's menu opens it. Before each test, the map is started and
 * its started-for-result intents are drained until the settings one is found; every test reuses
 * that intent. page builds a new settings activity from it with an extra naming one fragment, and
 * returns that fragment once shown. The tests check the preference keys on both pages and the
 * replacement of a blocked projected SRID. They also check that a chosen orientation stays applied
 * on a relaunched map, including after a measurement ends.
 */
package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen opened from the map's menu: its two pages hold the preferences the program
 * reads, and a projected SRID that is not allowed is put back to 25830.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /**
     * The intent the menu sent, set in openFromTheMap; page copies it so each built screen starts
     * as the menu's would.
     */
    private Intent settings;

    @Before
    public void openFromTheMap() throws Exception {
        MapScreen.prepareStorage();
        DefaultMapActivity map = MapScreen.start();
        shadowOf(map).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started;
        // Other screens can be started for result first. The loop skips them until the request
        // code 537713658 matches, or it runs out and leaves started null for the assert below.
        do {
            started = shadowOf(map).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 537713658);
        assertNotNull("the menu opens the settings", started);
        settings = started.intent;
        assertEquals(GeneralSettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        MapScreen.reset();
    }

    @Test
    public void pagesHoldTheKeysTheAppReads() {
        PreferenceFragment map = page(GeneralSettingsActivity.MapPrefsFragment.class);
        for (String key : new String[] {"gmap_type_preference", "map_defaultsrid_preference",
                "map_projectedsrid_preference", "map_units_preference", "map_minlocationaccuracy_preference",
                "map_mindistancebetweenconsecutivepoints_preference", "followup_preference",
                "showpending_preference", "map_showcenter_preference", "map_showcoordinates_preference",
                "map_showscale_preference", "map_showzoomlevel_preference", "map_showeditionlabels_preference",
                "map_showeditionvertices_preference", "map_maxnumgeometries_preference",
                "map_maxnumlabels_preference", "log_level_preference"}) {
            // The key is the assertion message, so a failure names the missing preference.
            assertNotNull(key, map.findPreference(key));
        }
        PreferenceFragment orientation = page(GeneralSettingsActivity.OrientationPrefsFragment.class);
        assertNotNull(orientation.findPreference("orientation_type_preference"));
        assertNotNull(orientation.findPreference("repofolder_preference"));
        // Without a Google account resolver there is no account to choose.
        assertNull(orientation.findPreference("credential_name_preference"));
    }

    @Test
    public void blockedProjectedSridIsReplaced() {
        // The page is built first so the settings screen exists when the value is written. The
        // assert follows the commit with no looper idle, so the value must already be back to
        // 25830 by then.
        page(GeneralSettingsActivity.MapPrefsFragment.class);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("map_projectedsrid_preference", "4326").commit();

        assertEquals("25830", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("map_projectedsrid_preference", null));
    }

    @Test
    public void chosenOrientationHoldsOnTheMapAfterItIsReadyAndAfterAMeasure() throws Exception {
        ListPreference orientation = (ListPreference) page(GeneralSettingsActivity.OrientationPrefsFragment.class)
                .findPreference("orientation_type_preference");
        // setValue persists the value to the default shared preferences, where the relaunched map
        // can read it.
        orientation.setValue(String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));

        // Back on the map that the app relaunches.
        DefaultMapActivity map = MapScreen.startAtCentre(17f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, map.getRequestedOrientation());

        // Two taps 100 m apart on an east-west line through the centre make a measurement.
        // Finishing its action mode and idling the looper runs the end of the measure, after which
        // the orientation is checked again.
        shadowOf(map).clickMenuItem(R.id.action_measure);
        MapScreen.tap(map, MapScreen.at(-50, 0));
        MapScreen.tap(map, MapScreen.at(50, 0));
        map.drawTool.actionMode.finish();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, map.getRequestedOrientation());
    }

    /** The settings screen showing one of its pages. */
    private PreferenceFragment page(Class<? extends Fragment> fragment) {
        // Copying the intent keeps the extra off the shared field, so each call adds only its own
        // page. EXTRA_SHOW_FRAGMENT makes PreferenceActivity open straight to that page.
        Intent intent = new Intent(settings).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<GeneralSettingsActivity> controller =
                Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup();
        // The shown fragment is found by its class; if none matches, the error names the page that
        // did not appear.
        for (Fragment shown : controller.get().getFragmentManager().getFragments()) {
            if (fragment.isInstance(shown)) {
                return (PreferenceFragment) shown;
            }
        }
        throw new AssertionError("page not shown: " + fragment.getName());
    }
}
