package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The about screen opened from the map's menu: the version text switches the developer panel on,
 * whose button shows the project's layer file.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        MapScreen.reset();
    }

    @Test
    public void versionOpensTheDeveloperPanelThatShowsTheProjectFile() throws Exception {
        File appFolder = MapScreen.prepareStorage();
        DefaultMapActivity map = MapScreen.start();
        shadowOf(map).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(map).getNextStartedActivity();
        while (intent != null && !AboutActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(map).getNextStartedActivity();
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        View panel = about.findViewById(R.id.about_developer_mode_panel);
        assertEquals(View.GONE, panel.getVisibility());

        about.findViewById(R.id.about_version).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        about.findViewById(R.id.about_show_project_file).performClick();
        String layers = new String(Files.readAllBytes(new File(appFolder, "config/crtdrdLayers.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(layers.trim()));
    }
}
