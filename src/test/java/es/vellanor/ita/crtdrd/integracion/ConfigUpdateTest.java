/*
 * Drives the app's configuration-package update end to end against a SyncServer that serves zips
 * from a temporary folder. Each test writes the sync XML that lists one or more packages and their
 * last known dates, then starts the map, which compares those dates with the server's files.
 * Robolectric's shadow DownloadManager only records requests, so deliver copies the file from the
 * server URL and broadcasts completion itself. The app then asks whether to apply the package,
 * acceptTheNewConfiguration answers yes, and the test checks the unpacked files and the date the
 * app saved.
 */
package es.vellanor.ita.crtdrd.integracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import es.vellanor.ita.crtdrd.AboutActivity;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;
import syncserver.SyncServer;

/**
 * The configuration update checked when the map starts, and again by the about screen's updates
 * button (SyncManager, ConfigServiceImpl, ITASyncResource) against the stand-in server: a newer
 * package on the server is downloaded and, once accepted, unpacked into the app folder. The
 * download manager's part is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {

    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private SyncServer server;
    private File appFolder;

    @Before
    public void setUp() throws Exception {
        appFolder = MapScreen.prepareStorage();
        // Every test needs config.zip on the server, holding values/update.properties with
        // "version=2". Its modification time is the server date that the tests compare local dates
        // against.
        server = new SyncServer(serverFolder.getRoot()).start(0);
        File resources = server.getResourceFolder();
        resources.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(resources, "config.zip")))) {
            zip.putNextEntry(new ZipEntry("values/update.properties"));
            zip.write("version=2\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    @After
    public void tearDown() {
        // The server is stopped and MapScreen's shared state reset, so the next test starts from a
        // clean app and port.
        server.stop();
        MapScreen.reset();
    }

    @Test
    public void newerPackageIsDownloadedAndUnpackedOnceAccepted() throws Exception {
        // A local date of 0 is older than any server file, so the package counts as newer and must
        // be downloaded.
        writeResourceConfig(0);
        File destination = new File(appFolder, "temp/config.zip");

        DefaultMapActivity map = MapScreen.start();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue("download enqueued", MapScreen.await(() -> downloads.getRequestCount() == 1));
        // Request ids are not known beforehand, so the loop scans upward from 0 to the first id
        // that has a request.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(server.getResourceUrl("config.zip"), shadowOf(request).getUri().toString());

        deliver(map, request, id, destination);
        acceptTheNewConfiguration(map);

        assertEquals("version=2\n", new String(Files.readAllBytes(
                new File(appFolder, "values/update.properties").toPath()), StandardCharsets.UTF_8));
        // The server's date is kept, so the same package is not fetched again.
        String config = new String(Files.readAllBytes(new File(appFolder, "config/crtdrdSync.PRO.xml").toPath()),
                StandardCharsets.UTF_8);
        // The saved date is expected at whole seconds: for example, 12345678 ms becomes 12345 *
        // 1000 = 12345000.
        long serverDate = new File(server.getResourceFolder(), "config.zip").lastModified() / 1000 * 1000;
        assertTrue(config, config.contains("<lastTimeModified>" + serverDate + "</lastTimeModified>"));
    }

    @Test
    public void everyPackageDownloadedInOneCheckIsUnpackedOnceAccepted() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server.getResourceFolder(), "symbols.zip")))) {
            zip.putNextEntry(new ZipEntry("symbol/update.properties"));
            zip.write("symbols=2\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // Both resources carry date 0, so one check must enqueue two downloads and apply both
        // packages after a single acceptance.
        MapScreen.write(new File(appFolder, "config/crtdrdSync.PRO.xml"), "<cartocyl><syncresources>"
                + resource("config") + resource("symbols") + "</syncresources></cartocyl>");

        DefaultMapActivity map = MapScreen.start();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue("both downloads enqueued", MapScreen.await(() -> downloads.getRequestCount() == 2));
        // Ids may have gaps, so empty ids are skipped and only the two found requests count toward
        // done. Each file goes to temp under its URL's last segment, so ".../symbols.zip" becomes
        // temp/symbols.zip, matching destinationFolder in resource().
        for (long id = 0, done = 0; done < 2; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            String url = shadowOf(request).getUri().toString();
            deliver(map, request, id, new File(appFolder, "temp/" + url.substring(url.lastIndexOf('/') + 1)));
            done++;
        }
        acceptTheNewConfiguration(map);

        assertEquals("version=2\n", new String(Files.readAllBytes(
                new File(appFolder, "values/update.properties").toPath()), StandardCharsets.UTF_8));
        assertEquals("symbols=2\n", new String(Files.readAllBytes(
                new File(appFolder, "symbol/update.properties").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upToDatePackageIsNotDownloaded() throws Exception {
        // The local date is 1000 ms after the server file's, so the server package is not newer
        // and nothing should be enqueued.
        writeResourceConfig(new File(server.getResourceFolder(), "config.zip").lastModified() + 1000);

        DefaultMapActivity map = MapScreen.start();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE));
        // The check runs in the background: once it has ended.
        MapScreen.settle();
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void updatesButtonOfTheAboutScreenAsksTheServerAgain() throws Exception {
        File zip = new File(server.getResourceFolder(), "config.zip");
        writeResourceConfig(zip.lastModified() + 1000);
        DefaultMapActivity map = MapScreen.start();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE));
        MapScreen.settle();
        assertEquals(0, downloads.getRequestCount());

        // A newer package on the server; the developer panel's updates button of the about screen.
        zip.setLastModified(zip.lastModified() + 60_000);
        // Activities the map launched earlier are cleared so that getNextStartedActivity returns
        // the about screen opened by the menu click.
        MapScreen.skipStartedActivities(map);
        shadowOf(map).clickMenuItem(R.id.action_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(map).getNextStartedActivity())
                .setup().get();
        about.findViewById(R.id.about_version).performClick();
        about.findViewById(R.id.about_updates).performClick();
        assertTrue("download enqueued", MapScreen.await(() -> downloads.getRequestCount() == 1));
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        assertEquals(server.getResourceUrl("config.zip"), shadowOf(downloads.getRequest(id)).getUri().toString());
    }

    /** The download manager fetches the request's file to the destination and reports it done. */
    private static void deliver(DefaultMapActivity map, DownloadManager.Request request, long id, File destination)
            throws Exception {
        // The file is fetched over HTTP from the request's URI, as the real download manager
        // would. Parent folders are created because temp may not exist yet.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            destination.getParentFile().mkdirs();
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so the request already reads as successful when
        // the completion arrives carrying its id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        map.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The question to apply the downloaded configuration comes up and the user accepts it. */
    private static void acceptTheNewConfiguration(DefaultMapActivity map) throws InterruptedException {
        // The wait matches the message text, so an unrelated dialog shown earlier does not count
        // as the question.
        assertTrue("asked to apply", MapScreen.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && map.getString(R.string.new_config_downloaded).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, including the unpacking that
        // the following assertions read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A resource of the sync XML: the package name.zip on the server, never fetched before. */
    private String resource(String name) {
        return "<resource class=\"es.vellanor.ita.crtdrd.integracion.resource.ITASyncResource\">"
                + "<name>" + name + "</name><endpoint>" + server.getResourceUrl(name + ".zip") + "</endpoint>"
                + "<active>true</active><lastTimeModified>0</lastTimeModified>"
                + "<destinationFolder>file://" + new File(appFolder, "temp/" + name + ".zip").getAbsolutePath()
                + "</destinationFolder></resource>";
    }

    /** The project's sync XML: one resource, the package on the server, with its local date. */
    private void writeResourceConfig(long lastTimeModified) throws Exception {
        // The date given is compared with the server file's to decide whether config.zip is
        // fetched.
        MapScreen.write(new File(appFolder, "config/crtdrdSync.PRO.xml"),
                "<cartocyl><syncresources>"
                + "<resource class=\"es.vellanor.ita.crtdrd.integracion.resource.ITASyncResource\">"
                + "<name>config</name><endpoint>" + server.getResourceUrl("config.zip") + "</endpoint>"
                + "<active>true</active><lastTimeModified>" + lastTimeModified + "</lastTimeModified>"
                + "<destinationFolder>file://" + new File(appFolder, "temp/config.zip").getAbsolutePath()
                + "</destinationFolder>"
                + "</resource></syncresources></cartocyl>");
    }
}
