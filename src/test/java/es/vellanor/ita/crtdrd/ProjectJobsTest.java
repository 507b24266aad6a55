/*
 * Robolectric tests that drive the app's project-level flows from start to finish: the launcher's
 * permission dialogs, a project zip opened by an ACTION_VIEW intent or picked from the map's
 * project menu, loading or adding a named project, and the stats screen's connection counts. Each
 * test works on the folder returned by MapScreen.prepareStorage, and MapScreen.reset runs after
 * it. Project contents come from writeProject (written straight into the app folder) or
 * projectFile (a zip in the temporary downloads folder), both sharing the one-layer roads
 * definition from layersXml. Flows that change project are checked with assertRelaunched and then
 * a fresh MapScreen.start that reads the new files.
 */
package es.vellanor.ita.crtdrd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dialog.AddProjectDialog;
import app.dialog.LoadProjectDialog;
import app.imports.TocAdapter;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;

/**
 * App-level jobs: the launcher's permission gate, a project file (.crtd) opened from outside or from
 * the map's project menu, switching to another project or a new one (the layer list's "load" button),
 * and the stats screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Holds files that come from outside the app: the project zips and the refused .zip are
     * created here, away from the app folder, so their content appears there only once the app
     * unpacks it.
     */
    @Rule
    public TemporaryFolder downloads = new TemporaryFolder();

    /**
     * App folder for the current test; assertions on unpacked or seeded files resolve their paths
     * under it.
     */
    private File appFolder;

    @Before
    public void prepareStorage() {
        appFolder = MapScreen.prepareStorage();
    }

    @After
    public void reset() {
        MapScreen.reset();
    }

    @Test
    public void permissionGateAsksForLocationAndAllFilesAccessThenStartsTheLoader() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions start out missing, so the launcher has to walk through both dialogs in
        // turn, location first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        allFilesAccess(AppOpsManager.MODE_ERRORED);

        // setup() takes the launcher through create, start and resume; by then the location dialog
        // is already the latest alert dialog.
        ProjectImportActivity launcher = Robolectric.buildActivity(ProjectImportActivity.class).setup().get();
        assertEquals(app.getString(R.string.backgroundLocationApp), message(ShadowAlertDialog.getLatestAlertDialog()));
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest location = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, location.requestedPermissions);
        // The grant is recorded before the result is delivered, so any check the launcher makes
        // after the callback sees the permission as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launcher.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertEquals(app.getString(R.string.allFilesAccessPermission), message(ShadowAlertDialog.getLatestAlertDialog()));
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        // The positive button opens the system all-files access screen for this package, started
        // for a result.
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Access is switched on before the result comes back, but the result code is
        // RESULT_CANCELED, so the launcher can only go on by checking the app op again, not by
        // trusting the result code.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // With both permissions in place, the launcher's next start is the loader activity.
        Intent loader = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DefaultLoaderActivity.class.getName(), loader.getComponent().getClassName());
    }

    @Test
    public void projectFileOpenedFromOutsideIsUnpackedAndLoaded() throws Exception {
        File crtd = projectFile("campo.crtd");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(crtd));

        ProjectImportActivity launcher = Robolectric.buildActivity(ProjectImportActivity.class, view).setup().get();

        // The zip's config/ and data/ entries end up under the same relative paths in the app
        // folder.
        assertTrue(new File(appFolder, "config/crtdrdLayers.xml").exists());
        assertTrue(new File(appFolder, "data/roads.sqlite").exists());
        // Unpacking relaunches the app; starting the map afresh then reads the unpacked layer file
        // and shows roads.
        assertRelaunched(launcher);
        DefaultMapActivity map = MapScreen.start();
        assertNotNull("the project's layer", MapScreen.layer(map, "roads"));
    }

    @Test
    public void projectFileOpenedFromTheMapIsUnpackedAndTheAppRelaunched() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        // Item 2 of the project menu is the project-file entry; it starts an ACTION_GET_CONTENT
        // picker for a result.
        projectMenu(map).clickOnItem(2);
        Intent pick = nextStartedForResult(map, Intent.ACTION_GET_CONTENT);

        // Only a project file is taken.
        File other = downloads.newFile("campo.zip");
        // The .zip is refused with a toast of the error string followed by " CRTD", and no data
        // file is written.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals(map.getString(R.string.error_fileload_extension) + " CRTD", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(appFolder, "data/roads.sqlite").exists());

        // The same pick request answered again, now with a .crtd file.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(projectFile("campo.crtd"))));

        assertTrue(new File(appFolder, "data/roads.sqlite").exists());
        // The layer file now names roads, so the one from the zip has taken the place of
        // crtdrdLayers.xml.
        assertTrue(Files.readString(new File(appFolder, "config/crtdrdLayers.xml").toPath()).contains("roads"));
        assertRelaunched(map);
    }

    @Test
    public void loadProjectSwitchesToTheChosenProject() throws Exception {
        // A project named norte: its layer and symbology files carry the name between the base
        // name and .xml, while the SpatiaLite file is the shared data/roads.sqlite.
        writeProject("crtdrdLayers.norte.xml", "crtdrdSymbologies.norte.xml");
        DefaultMapActivity map = MapScreen.start();
        // Item 0 opens the LoadProjectDialog with the projects found in the app folder.
        projectMenu(map).clickOnItem(0);
        LoadProjectDialog dialog = (LoadProjectDialog) ShadowDialog.getLatestDialog();

        // Rows are built straight from the adapter and matched by their tag, which holds the
        // project name.
        View norte = null;
        for (int i = 0; i < dialog.listView.getAdapter().getCount(); i++) {
            View row = dialog.listView.getAdapter().getView(i, null, dialog.listView);
            if ("norte".equals(row.getTag())) {
                norte = row;
            }
        }
        assertNotNull("the project is listed", norte);
        // Clicking the row only asks for confirmation; the switch happens on the positive button.
        norte.performClick();
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());

        // The choice is stored in the selectedProject preferences under "name", the key the next
        // start reads.
        assertEquals("norte", map.getSharedPreferences("selectedProject", Context.MODE_PRIVATE).getString("name", null));
        assertFalse(dialog.isShowing());
        assertRelaunched(map);
        DefaultMapActivity relaunched = MapScreen.start();
        // After the relaunch, the static layer file name points at the norte file, and the map
        // reads roads from it.
        assertEquals("crtdrdLayers.norte.xml", AppConstants.LAYER_CONFIG_FILENAME);
        assertNotNull(MapScreen.layer(relaunched, "roads"));
    }

    @Test
    public void newProjectIsSelectedAndSeededOnRelaunch() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        // Item 1 opens the AddProjectDialog.
        projectMenu(map).clickOnItem(1);
        AddProjectDialog dialog = (AddProjectDialog) ShadowDialog.getLatestDialog();
        dialog.nameEdit.setText("sur");
        dialog.findViewById(R.id.addproject_accept).performClick();

        // The new name is selected at once, while its files are checked only after the relaunched
        // MapScreen.start.
        assertEquals("sur", map.getSharedPreferences("selectedProject", Context.MODE_PRIVATE).getString("name", null));
        assertRelaunched(map);
        DefaultMapActivity relaunched = MapScreen.start();
        assertTrue(new File(appFolder, "config/crtdrdLayers.sur.xml").exists());
        assertTrue(new File(appFolder, "config/crtdrdSymbologies.sur.xml").exists());
        // A new project starts with no layers.
        assertEquals(0, relaunched.mapFragment.getLayerConfiguration().getLayers().size());
    }

    @Test
    public void statsShowTheOpenConnectionsAndTheirFiles() throws Exception {
        // Files of the unnamed project, so opening the map opens roads.sqlite and the pool holds
        // at least one connection.
        writeProject("crtdrdLayers.xml", "crtdrdSymbologies.xml");
        MapScreen.start();
        int connections = ConnectionPoolManagerImpl.getInstance().size();
        assertTrue(connections > 0);

        // The stats screen is built after the map and reads the same ConnectionPoolManagerImpl
        // singleton.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();

        TextView pool = stats.findViewById(R.id.stats_connectionpoolmamangersize);
        // The label is the pool size formatted into its string resource, so it must match the
        // count read above.
        assertEquals(stats.getString(R.string.connectionpoolmanagersize, connections), pool.getText().toString());
        // Each size label opens a dialog listing the open files; both lists must name
        // roads.sqlite.
        pool.performClick();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("roads.sqlite"));
        stats.findViewById(R.id.stats_spatialitemanagersize).performClick();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("roads.sqlite"));
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package: MODE_ALLOWED grants
     * all-files access, MODE_ERRORED denies it.
     */
    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static String message(AlertDialog dialog) {
        // Message of the given alert dialog, read through its Robolectric shadow.
        return shadowOf(dialog).getMessage().toString();
    }

    /** The dialog's positive button (close, accept); its listener runs on the main looper. */
    private static void pressPositive(AlertDialog dialog) {
        // Idling the main looper runs what the click posted, such as the next dialog or a started
        // activity, before the caller looks for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The layer list's "load" button: the project menu (open, new, project file). */
    private static ShadowAlertDialog projectMenu(DefaultMapActivity map) {
        // The layer panel's segmentA is cast to the list view whose adapter is the TocAdapter.
        ListView list = (ListView) map.layerPanel.segmentA;
        TocAdapter adapter = (TocAdapter) list.getAdapter();
        // The load button sits in the adapter's last row, so that row is built on its own and its
        // button clicked.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.toc_loadProjecitem_loadbutton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The app started again from its launcher, as after a project change. */
    private static void assertRelaunched(Activity activity) {
        Intent intent;
        // Drains the started-activity queue, skipping other starts, until the launcher intent
        // turns up; it must carry FLAG_ACTIVITY_CLEAR_TOP so the relaunch clears the activities
        // above the launcher.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && ProjectImportActivity.class.getName().equals(intent.getComponent().getClassName())) {
                assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                return;
            }
        }
        // Reached when the queue runs out; skipped intents are consumed either way.
        throw new AssertionError("the app is not relaunched");
    }

    private static Intent nextStartedForResult(Activity activity, String action) {
        // Consumes start-for-result requests until one has the given action, so earlier requests
        // are gone for later calls.
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }

    /** A project file: a zip of the project's folders (layer and symbology XML, SpatiaLite file). */
    private File projectFile(String name) throws Exception {
        // The SpatiaLite file is built in a scratch folder, then its bytes go into the zip under
        // data/.
        File source = downloads.newFolder();
        File data = new File(source, "data/roads.sqlite");
        MapScreen.spatialite(data, ProjectFiles.table("roads", "LINESTRING", "name TEXT"));
        File crtd = new File(downloads.getRoot(), name);
        // Entry names keep the app's folder layout, config/ and data/, with no top-level folder
        // above them.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(crtd))) {
            zip.putNextEntry(new ZipEntry("config/crtdrdLayers.xml"));
            zip.write(layersXml().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("config/crtdrdSymbologies.xml"));
            zip.write(ProjectFiles.NO_SYMBOLOGIES.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("data/roads.sqlite"));
            zip.write(Files.readAllBytes(data.toPath()));
        }
        return crtd;
    }

    /**
     * Writes the project straight into the app folder; the file names pick the project, e.g.
     * crtdrdLayers.norte.xml for norte, crtdrdLayers.xml for the unnamed one.
     */
    private void writeProject(String layersFile, String symbologiesFile) throws Exception {
        MapScreen.write(new File(appFolder, "config/" + layersFile), layersXml());
        MapScreen.write(new File(appFolder, "config/" + symbologiesFile), ProjectFiles.NO_SYMBOLOGIES);
        MapScreen.spatialite(new File(appFolder, "data/roads.sqlite"), ProjectFiles.table("roads", "LINESTRING", "name TEXT"));
    }

    private static String layersXml() {
        // One vector layer, roads, read from roads.sqlite with the defaultLine symbology; the 20
        // and the empty extra text go to ProjectFiles.vectorLayer as they are.
        return "<cartocyl><id>demo</id><capas>" + ProjectFiles.vectorLayer("roads", 20, "defaultLine", "roads.sqlite", "")
                + "</capas></cartocyl>";
    }
}
