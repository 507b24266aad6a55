/*
 * Drives the about and stats screens under Robolectric. Each test first empties the storage folder
 * and launches the program through MapScreen up to the map. The about test follows the intents the
 * map's menu started until it reaches the about screen. It then checks that a click on the version
 * shows the developer panel, and that the panel's button opens a dialog with the layers file from
 * the app folder. The stats test starts its screen by an explicit intent, as a launch from outside
 * the app would, and checks the SpatiaLite and connection counts and their dialogs.
 */
package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The about screen opened from the map's menu: the version text switches the developer panel on,
 * whose button shows the project's layer file. The stats screen, started by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        // Runs even when an assertion has failed, so a failed test leaves no open connections or
        // stale screens for the next one.
        MapScreen.reset();
    }

    @Test
    public void versionOpensTheDeveloperPanelThatShowsTheProjectFile() throws Exception {
        File appFolder = MapScreen.prepareStorage();
        DefaultMapActivity map = MapScreen.start();
        shadowOf(map).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(map).getNextStartedActivity();
        // The map can start other screens before the about one, such as the login the start opens
        // on its own. Intents are drained until one names AboutActivity; if none does, intent ends
        // as null.
        while (intent != null && !AboutActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(map).getNextStartedActivity();
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Mapa de campo Versión v1.0_1", ((Toolbar) about.findViewById(R.id.toolbar)).getTitle());
        View panel = about.findViewById(R.id.about_developer_mode_panel);
        // The panel starts hidden; only the version click below shows it.
        assertEquals(View.GONE, panel.getVisibility());

        about.findViewById(R.id.about_version).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        about.findViewById(R.id.about_show_project_file).performClick();
        // The file is read after the click, so the expected text is whatever the program keeps on
        // disk. Trimming ignores whitespace at the ends of the file.
        String layers = new String(Files.readAllBytes(new File(appFolder, "config/crtdrdLayers.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(layers.trim()));
    }

    @Test
    public void statsStartedByItsIntentShowTheIndexedFilesAndThePool() throws Exception {
        File appFolder = MapScreen.prepareStorage();
        // A SpatiaLite file holding only its spatial metadata, put in the data folder before the
        // start so the stats screen can index it.
        MapScreen.spatialite(new File(appFolder, "data/parcels.sqlite"));
        MapScreen.start();
        // What the activity manager does for "am start -n es.vellanor.ita.crtdrd/.StatsActivity".
        Intent intent = new Intent().setClassName("es.vellanor.ita.crtdrd", StatsActivity.class.getName());
        // The screen is resolved from the manifest; exported must be true for an outside launch to
        // reach it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.exported);
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        // Unlike the about title, this title has no "Versión" word between its parts, which leaves
        // two spaces.
        assertEquals("Mapa de campo  v1.0_1", ((Toolbar) stats.findViewById(R.id.toolbar)).getTitle());

        TextView files = stats.findViewById(R.id.stats_spatialitemanagersize);
        assertEquals("Capas SpatiaLite: 1 (1 objetos)", files.getText().toString());
        files.performClick();
        String index = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog text is the failure message, so a miss shows what was listed.
        assertTrue(index, index.contains("parcels.sqlite"));

        TextView pool = stats.findViewById(R.id.stats_connectionpoolmamangersize);
        assertEquals("Conexiones abiertas: 1", pool.getText().toString());
        pool.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("ConnectionPoolManager gestionando 1 conexiones"));
    }
}
