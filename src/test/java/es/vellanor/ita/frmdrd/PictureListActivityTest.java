/*
 * Exercises PictureListActivity's camera flow. setUp registers a resolvable camera activity for
 * ACTION_IMAGE_CAPTURE and adds an accelerometer and a magnetometer. Each test starts the map with
 * MapScreen.start, opens the screen for a random record uuid, picks the take-picture item, and
 * writes a small JPEG to the file the screen chose, as a camera app would. It then returns a
 * result. Checks read the picture's EXIF through ExifUtils, the list adapter, the activity's own
 * result, or the link layer on the map and on a reopened map.
 */
package es.vellanor.ita.frmdrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.vividsolutions.jts.geom.Point;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import app.orientation.OrientationTracker;
import app.photo.metadata.PhotoLayerManager;
import es.vellanor.ita.crtcyl.util.ExifUtils;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;
import es.vellanor.ita.crtdrd.R;

/**
 * Pictures of a record: the camera app (answered here with a JPEG written to the file it was
 * handed) takes a picture, which is listed with the date, the GPS position and the compass
 * direction written into its EXIF.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureListActivityTest {

    /**
     * New for each test instance; picture names and the parcelas row's c_uuid carry it.
     */
    private final String uuid = UUID.randomUUID().toString();
    private Application app;
    private File appFolder;
    /**
     * Kept so the test can report its accuracy and send readings as this very sensor.
     */
    private Sensor magnetometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appFolder = MapScreen.prepareStorage();

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Gives the capture intent an activity to resolve to, so the screen can start it for
        // result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(magnetometer);
    }

    @After
    public void tearDown() {
        MapScreen.reset();
    }

    @Test
    public void takenPictureIsListedWithDatePositionAndDirection() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.65);
        fix.setLongitude(-4.72);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MapScreen.start();
        PictureListActivity pictures = open(false);
        // Rounded down to whole seconds because the EXIF date has second precision: 12 345 ms
        // becomes 12 000.
        long before = System.currentTimeMillis() / 1000 * 1000;

        Intent capture = startCamera(pictures);
        // The phone lies flat while the camera is open; the compass reads its heading.
        OrientationTracker tracker = OrientationTracker.instance;
        tracker.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity along z alone means the device lies flat.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 0f, 9.81f})
                .setTimestamp(System.nanoTime()).build());
        // The expected heading is taken from the tracker's first sample rather than worked out
        // from these readings.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {-20f, 20f, -40f})
                .setTimestamp(System.nanoTime()).build());
        // The JPEG is written before the result arrives, as the camera would have written it.
        writePicture(pictures.currentPicture);
        shadowOf(pictures).receiveResult(capture, Activity.RESULT_OK, new Intent());

        assertTrue("the picture is listed", MapScreen.await(() -> pictures.adapter.getCount() == 1));
        File listed = pictures.adapter.getItem(0);
        // Listed names start with the label, the record uuid and an underscore.
        assertTrue(listed.getName(), listed.getName().startsWith("pozo" + uuid + "_"));
        ExifInterface exif = new ExifInterface(listed);
        Date taken = ExifUtils.readDateTime(exif);
        assertNotNull(taken);
        assertTrue(taken.getTime() >= before && taken.getTime() <= System.currentTimeMillis());
        Point position = ExifUtils.readGpsLocation(exif);
        // ExifUtils returns the point with x as longitude and y as latitude.
        assertEquals(-4.72, position.getX(), 1e-4);
        assertEquals(41.65, position.getY(), 1e-4);
        double heading = tracker.samples.get(0).value;
        assertEquals(heading, ExifUtils.readImgDirection(exif), 0.01);
        // Rules out a heading of about 360, so a direction left at north would not pass.
        assertTrue("a heading other than north", Math.abs(heading - 360) > 1);
    }

    @Test
    public void cancelledCaptureLeavesNoPicture() throws Exception {
        MapScreen.start();
        PictureListActivity pictures = open(false);

        Intent capture = startCamera(pictures);
        writePicture(pictures.currentPicture);
        // A cancelled capture deletes the file the camera wrote and lists nothing.
        shadowOf(pictures).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertFalse(pictures.currentPicture.exists());
        assertEquals(0, pictures.adapter.getCount());
    }

    @Test
    public void pictureForAPhotoPointIsHandedBackUnlisted() throws Exception {
        MapScreen.start();
        PictureListActivity pictures = open(true);

        Intent capture = startCamera(pictures);
        writePicture(pictures.currentPicture);
        shadowOf(pictures).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // For a photo point the screen finishes at once, returning the path under PICTURE_PATH. It
        // keeps the file and writes its date.
        assertTrue(pictures.isFinishing());
        ShadowActivity shadow = shadowOf(pictures);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(pictures.currentPicture.getAbsolutePath(), shadow.getResultIntent().getStringExtra("PICTURE_PATH"));
        assertTrue(pictures.currentPicture.exists());
        assertNotNull("date written", ExifUtils.readDateTime(new ExifInterface(pictures.currentPicture)));
    }

    @Test
    public void pictureOfAFeatureIsLinkedToItsLayerAlsoOnTheReopenedMap() throws Exception {
        writeFeatureProject();
        MapScreen.fix(app, MapScreen.CENTRE, 5f);
        DefaultMapActivity map = MapScreen.start();

        File linked = takeFeaturePicture();
        // The link layer fotos_parcelas is created on the running map, and the picture is renamed
        // into it.
        assertTrue("the picture moved into the new link layer",
                MapScreen.await(() -> MapScreen.layer(map, "fotos_parcelas") != null && linked.exists()));
        // A second start shows that the link layer and its one photo are read back when the map is
        // reopened.
        DefaultMapActivity reopened = MapScreen.start();
        assertTrue("and shown in it on the reopened map", MapScreen.await(() -> MapScreen.layer(reopened, "fotos_parcelas") != null
                && PhotoLayerManager.getInstance().getPhotos(MapScreen.layer(reopened, "fotos_parcelas")).size() == 1));
    }

    @Test
    public void pictureOfAFeatureWithoutGpsTakesTheFeaturesCentreAndIsLinked() throws Exception {
        writeFeatureProject();
        DefaultMapActivity map = MapScreen.start();

        File linked = takeFeaturePicture();
        assertTrue("linked", MapScreen.await(() -> MapScreen.layer(map, "fotos_parcelas") != null && linked.exists()));
        Point position = ExifUtils.readGpsLocation(new ExifInterface(linked));
        // With no fix given, the position written is MapScreen.CENTRE, where the feature lies.
        assertEquals(MapScreen.CENTRE.latitude, position.getY(), 1e-4);
        assertEquals(MapScreen.CENTRE.longitude, position.getX(), 1e-4);
    }

    /** A polygon layer with one 20 m square at the centre whose c_uuid is the record's. */
    private void writeFeatureProject() throws Exception {
        ProjectFiles.writeProject(appFolder, ProjectFiles.NO_SYMBOLOGIES, ProjectFiles.vectorLayer("parcelas", 30,
                "defaultPolygon", "campo.sqlite", "<selectable>true</selectable>"));
        // The row's c_uuid equals the record uuid, which ties the pictures to this feature.
        MapScreen.spatialite(new File(appFolder, "data/campo.sqlite"), ProjectFiles.table("parcelas", "MULTIPOLYGON", "c_uuid TEXT"),
                "INSERT INTO parcelas (c_uuid, Geometry) VALUES ('" + uuid + "', " + MapScreen.multipolygon(MapScreen.ring(-10, -10, 20, 20)) + ")");
    }

    /** A camera picture of the record; the file it is to have once linked to the parcelas layer. */
    private File takeFeaturePicture() throws Exception {
        PictureListActivity pictures = open(false);
        Intent capture = startCamera(pictures);
        writePicture(pictures.currentPicture);
        shadowOf(pictures).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Every ".jpg" in the path is replaced, so pozo…_x.jpg becomes
        // pozo…_x_linked_parcelas.jpg.
        return new File(pictures.currentPicture.getPath().replace(".jpg", "_linked_parcelas.jpg"));
    }

    /** The pictures screen of record uuid with label "pozo"; for a photo point it only takes one. */
    private PictureListActivity open(boolean forMarker) {
        // TAKE_PHOTO_FOR_MARKER true switches the screen to the single-picture mode checked in the
        // photo-point test.
        Intent intent = new Intent(app, PictureListActivity.class)
                .putExtra("UUID_KEY", uuid)
                .putExtra("LABEL_KEY", "pozo")
                .putExtra("TAKE_PHOTO_FOR_MARKER", forMarker);
        return Robolectric.buildActivity(PictureListActivity.class, intent).setup().get();
    }

    /** Picks "take picture"; the camera app gets the file to write through the provider. */
    private static Intent startCamera(PictureListActivity pictures) {
        assertTrue(shadowOf(pictures).clickMenuItem(R.id.action_addpicturefromcamera));
        ShadowActivity.IntentForResult started = shadowOf(pictures).getNextStartedActivityForResult();
        assertNotNull("camera app started", started);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera gets a content Uri whose path ends with the pictures folder and the file that
        // currentPicture names, so writePicture writes the file the camera was handed.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue(output.getPath(), output.getPath().endsWith("/pictures/" + pictures.currentPicture.getName()));
        return started.intent;
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // mkdirs runs first because the pictures folder may not exist yet; ImageIO.write returns
        // false when it finds no JPEG writer, which fails the assert.
        assertTrue(ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file));
    }
}
