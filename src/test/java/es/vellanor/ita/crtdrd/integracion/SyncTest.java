/*
 * Exercises synchronisation started from the map's menu against a SyncServer that records uploads
 * in its sync folders. Each test writes a sync XML with one client for data/parcels.sqlite in a
 * given read/write mode, creates that SQLite file, then logs in and confirms the sync. With "RW"
 * the zip is uploaded and the file comes back into data. With "W" it is only uploaded. With an
 * endpoint where nothing listens, an error toast appears and no zip is left in temp.
 */
package es.vellanor.ita.crtdrd.integracion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import es.vellanor.ita.crtcyl.client.security.GetCredentialsActivity;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.integracion.checkin.CheckinNotificationFacade;
import syncserver.SyncServer;

/**
 * Synchronisation from the map's menu (SyncManager, SyncTaskExecutor, ITASyncClient, the sync task)
 * against the stand-in sync server started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private SyncServer server;
    private File appFolder;

    @Before
    public void setUp() throws Exception {
        appFolder = MapScreen.prepareStorage();
        server = new SyncServer(serverFolder.getRoot()).start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        MapScreen.reset();
    }

    @Test
    public void dataFileGoesUpAndComesBackIntoData() throws Exception {
        writeSyncConfig(server.getEndpoint(), "RW");
        File data = new File(appFolder, "data/parcels.sqlite");
        MapScreen.spatialite(data, "CREATE TABLE parcels (id INTEGER PRIMARY KEY, name TEXT)",
                "INSERT INTO parcels (name) VALUES ('P-1')");
        byte[] original = Files.readAllBytes(data.toPath());
        // An old modification time is set so that a later one after the sync shows the file was
        // written back from the download.
        data.setLastModified(1000000000000L);

        DefaultMapActivity map = syncFromTheMenu();

        // Once done, the app asks to restart.
        assertTrue("the sync ends", MapScreen.await(() -> dialogSays(map.getString(R.string.sync_restart_app))));
        // The zip of the data file arrived at the server.
        File uploaded = new File(server.getSyncFolder(1), "parcels.sqlite.zip");
        assertTrue(uploaded.exists());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(uploaded))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("parcels.sqlite", entry.getName());
            // The upload must be a zip whose single entry carries the file's name and its exact
            // bytes.
            assertArrayEquals(original, zip.readAllBytes());
        }
        // The file handed back was unzipped into data/ and its zip removed.
        assertTrue(data.lastModified() > 1000000000000L);
        assertArrayEquals(original, Files.readAllBytes(data.toPath()));
        // Only .zip names count, so this checks that the returned package was removed after
        // unzipping.
        assertEquals(0, new File(appFolder, "temp").listFiles((dir, name) -> name.endsWith(".zip")).length);
        Notification done = shadowOf((NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CheckinNotificationFacade.NOTIFICATION_ID);
        assertEquals(map.getString(R.string.success_sending_data),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void writeOnlySyncUploadsAndLeavesDataAlone() throws Exception {
        writeSyncConfig(server.getEndpoint(), "W");
        File data = new File(appFolder, "data/parcels.sqlite");
        MapScreen.spatialite(data, "CREATE TABLE parcels (id INTEGER PRIMARY KEY)");
        data.setLastModified(1000000000000L);

        DefaultMapActivity map = syncFromTheMenu();

        // A write-only sync ends with the finished message rather than the restart request.
        assertTrue("the sync ends", MapScreen.await(() -> dialogSays(map.getString(R.string.sync_finished))));
        assertTrue(new File(server.getSyncFolder(1), "parcels.sqlite.zip").exists());
        // An unchanged modification time shows that nothing was written back into data.
        assertEquals(1000000000000L, data.lastModified());
    }

    @Test
    public void unreachableServerSendsNothing() throws Exception {
        int freePort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the sync cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        writeSyncConfig("http://localhost:" + freePort + "/crtsyn/cnt/rest", "RW");
        File data = new File(appFolder, "data/parcels.sqlite");
        MapScreen.spatialite(data, "CREATE TABLE parcels (id INTEGER PRIMARY KEY)");

        DefaultMapActivity map = syncFromTheMenu();

        assertTrue("the error is shown", MapScreen.await(() ->
                map.getString(R.string.no_reachable_url).equals(
                        ShadowToast.getTextOfLatestToast())));
        assertTrue(data.exists());
        assertEquals(0, new File(appFolder, "temp").listFiles((dir, name) -> name.endsWith(".zip")).length);
    }

    /** The project's sync XML: one client on the endpoint, syncing data/parcels.sqlite zipped. */
    private void writeSyncConfig(String endpoint, String readwrite) throws Exception {
        // compress true makes the upload a zip named after the file plus ".zip". The timeout is 5,
        // and readwrite is the mode given.
        MapScreen.write(new File(appFolder, "config/crtdrdSync.PRO.xml"),
                "<cartocyl><syncservices>"
                + "<client class=\"es.vellanor.ita.crtdrd.integracion.client.ITASyncClient\">"
                + "<name>parcels</name><password>secret</password><workspace>cartodroid</workspace>"
                + "<timeout>5</timeout><endpoint>" + endpoint + "</endpoint>"
                + "<files><file><name>parcels.sqlite</name><readwrite>" + readwrite + "</readwrite>"
                + "<compress>true</compress></file></files>"
                + "</client></syncservices></cartocyl>");
    }

    /** The map started and logged in, then its sync item picked and confirmed. */
    private static DefaultMapActivity syncFromTheMenu() throws Exception {
        DefaultMapActivity map = startAndLogIn();
        shadowOf(map).clickMenuItem(R.id.action_sync);
        // Sync asks for confirmation first, and only the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return map;
    }

    /** Whether the last dialog shown says the text. */
    private static boolean dialogSays(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both the dialog and its message are checked for null, because the wait may poll before
        // any dialog has appeared or while one without a message is shown.
        return dialog != null && shadowOf(dialog).getMessage() != null && text.equals(shadowOf(dialog).getMessage().toString());
    }

    /** The map, with the login it asks for on start answered (default security: any user). */
    private static DefaultMapActivity startAndLogIn() throws Exception {
        DefaultMapActivity map = MapScreen.start();
        // On start the map opens GetCredentialsActivity for a result. That activity is built from
        // the same intent, and its result is handed back to the map, completing the login.
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(GetCredentialsActivity.class.getName(), login.getComponent().getClassName());
        Activity credentials = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();
        shadowOf(map).receiveResult(login, shadowOf(credentials).getResultCode(),
                shadowOf(credentials).getResultIntent());
        // A security context set after the result is the sign the login was accepted.
        assertNotNull(SecurityManager.getInstance().getSecurityContext());
        return map;
    }
}
