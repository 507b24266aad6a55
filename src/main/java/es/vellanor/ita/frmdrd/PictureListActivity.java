/*
 * Shows the pictures stored on external storage for one record, picked by a label and a UUID, and
 * adds new ones from the camera or the gallery. Settings arrive as intent extras or saved state
 * through loadFromBundle, and onSaveInstanceState writes them back under the same keys. A menu
 * action reserves a timestamped target file in currentPicture and launches the camera or gallery.
 * onActivityResult then fills that file and stamps EXIF date, direction and location. It either
 * returns the file's path to the caller or registers the file for classification. refreshList
 * reloads the sorted file list into the adapter after each result and on every resume.
 */
package es.vellanor.ita.frmdrd;

import renranex.RenraNexListener;
import app.renranex.PictureAdapter;
import app.dialog.FragmentHelpers;
import app.geo.tree.LocationMenuCallback;
import app.listeners.AppConstants;
import app.orientation.OrientationTracker;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PagedListScrollListener;
import androidx.core.content.FileProvider;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.util.ExifUtils;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;

import tasks.PhotoClassifyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import geometry.GeometryTypeCodes;

import android.media.ExifInterface;

/**
 * This class open the pictures list and treats the events related to them.
 *
 */
public class PictureListActivity extends ListActivity implements RenraNexListener {

    /**
     * Sentinel meaning no coordinate was given; loadFromBundle uses it as the default for both
     * coordinates, and onActivityResult writes the UI coordinates to EXIF only when neither equals
     * it.
     */
    public static final Double NO_COORDINATE = 1000000D;
    public static final Log log = LogFactory.getLog(PictureListActivity.class);
    /**
     * Record label and UUID together select which pictures refreshList finds, and they form the
     * start of the names createImageFile builds.
     */
    public String label;
    public UUID uuid;
    /**
     * Coordinates from the caller, used as a fallback EXIF location when a new picture carries
     * none of its own.
     */
    public Double longitude;
    public Double latitude;
    // The pictures list.
    public final java.util.ArrayList pictures = new java.util.ArrayList();
    public PictureAdapter adapter = null;
    // Indicates the latest taken picture.
    public File currentPicture = null;
    /**
     * Second precision, so two files created in the same second for the same record get the same
     * name.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * When true, a successful capture is returned to the caller as PICTURE_PATH and the activity
     * finishes instead of cataloguing the picture.
     */
    public boolean takePhotoForMarker;
    /**
     * When false the options menu is not inflated, so no picture can be added.
     */
    public boolean editable = true;


    /**
     * Create the picture name with record label, uuid, date.
     *
     * @return current picture
     */
    public final File createImageFile() throws IOException {
        // A null label or UUID contributes an empty string, so the name never contains the text
        // null.
        String label = FragmentHelpers.newBuilder(this.label == null ? "" : this.label)
                .append(this.uuid != null ? this.uuid.toString() : "")
                .toString();
        // The timestamp from dateFormat is appended, so names for one record differ only by their
        // time stamp.
        String name = FragmentHelpers.newBuilderPair(label, "_")
                .append(this.dateFormat.format(new Date()))
                .toString();
        // The file sits in the pictures folder under the app base directory on external storage;
        // onActivityResult rebuilds this same path from the name when a capture is cancelled. Only
        // the File object is made here, and nothing is written to disk.
        return new File(new File(Environment.getExternalStorageDirectory(), AppConstants.baseDirectory.concat("/pictures")), name + ".jpg");
    }

    /**
     * Extract internal parameters from bundle
     *
     * @param savedInstanceState bundle
     */
    public final void loadFromBundle(final Bundle savedInstanceState) {
        // Update internal variables.
        final String uuid = savedInstanceState.getString("UUID_KEY", null);
        this.label = savedInstanceState.getString("LABEL_KEY", null);
        this.editable = savedInstanceState.getBoolean("EDITABLE_KEY", true);
        this.takePhotoForMarker = savedInstanceState.getBoolean("TAKE_PHOTO_FOR_MARKER", false);
        // Missing coordinates default to NO_COORDINATE, so after loading both fields are non-null.
        this.longitude = savedInstanceState.getDouble("LONGITUDE_GPS", PictureListActivity.NO_COORDINATE);
        this.latitude = savedInstanceState.getDouble("LATITUDE_GPS", PictureListActivity.NO_COORDINATE);
        // Restoring the pending picture path lets onActivityResult find its target file after the
        // activity was recreated during a capture.
        String path = savedInstanceState.getString("CURRENTPICTURE_KEY", null);
        if (path != null) {
            this.currentPicture = new File(path);
        }
        try {
            // A missing or empty UUID yields null; a malformed one makes UUID.fromString throw,
            // which shows an error and closes the activity.
            this.uuid = DataUtils.hasData(uuid) ? UUID.fromString(uuid) : null;
        } catch (Exception e) {
            log.error("No se ha recibido un UUID correcto para cargar las imï¿½genes. ï¿½Has llamado a la Activity pasï¿½ndole un Bundle con un 'UUID_KEY' correcto?");
            Toast.makeText(this, this.getString(R.string.errorloadingpictures), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Refresh the pictures list getting the last modifications.
     */
    public final void refreshList() {
        // Get current pictures files.
        final File[] pictures = GeometryTypeCodes.findPictures(this.uuid != null ? this.uuid.toString() : "", this.label);
        // The shared list is cleared first, so a null or empty result leaves the adapter showing
        // nothing.
        this.pictures.clear();
        if (pictures != null && pictures.length > 0) {
            // Sort pictures and add them to the adapter.
            Arrays.sort(pictures);
            // File sorting compares pathnames, so names sharing a prefix come out ordered by their
            // timestamp suffix, oldest first.
            this.pictures.addAll(Arrays.asList(pictures));
        }
        // The adapter and its scroll listener are set up only on the first refresh; later calls
        // only notify.
        if (this.adapter == null) {
            // Create the adapter.
            this.adapter = new PictureAdapter(this, this);
            this.setListAdapter(this.adapter);
            // Listen for scroll actions.
            this.getListView().setOnScrollListener(new PagedListScrollListener(this, 4));
        }
        // Notify to redraw elements.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // The tracker is created if missing so that unregistering it here never hits a null
        // instance.
        if (OrientationTracker.instance == null) {
            OrientationTracker.instance = new OrientationTracker(this);
        }
        OrientationTracker orientationTracker = OrientationTracker.instance;
        // Stop listening to the orientation sensors.
        orientationTracker.sensorManager.unregisterListener(orientationTracker);
        File img, img1;

        // Controla si se quiso crear la captura.
        boolean pictureCreated = true;
        // Any non-OK result, from camera or gallery, removes the reserved file by rebuilding its
        // path from currentPicture's name.
        if (resultCode != Activity.RESULT_OK) {
            pictureCreated = false;
            img = new File(Environment.getExternalStorageDirectory(), AppConstants.baseDirectory + "/pictures/" + this.currentPicture.getName());
            // Delete the image if exists.
            if (img.exists()) {
                img.delete();
            }
        }
        // ImageStream
        FileOutputStream out = null;
        // Check if is a picture gallery (request code of the gallery intent).
        if ((requestCode == 917764113) && (resultCode == Activity.RESULT_OK)) {
            try {
                // Get the url of image.
                final Uri uri = imageReturnedIntent.getData();
                String path;
                Bitmap bmp;
                // getDocumentPath turns the returned content URI into a file path; when there is
                // none, no source image is read.
                if (uri != null && (path = FileUtils2.getDocumentPath(this, uri)) != null) {
                    // Source image file.
                    img1 = new File(path);
                    // Convert the file to BitMap.
                    bmp = BitmapFactory.decodeFile(path);
                    if (bmp == null) {
                        // An image that BitmapFactory cannot decode is reported through the catch
                        // below, which marks the picture as not created.
                        throw new Exception("El archivo '" + img1.getName() + "' no contiene una imagen valida.");
                    }
                } else {
                    bmp = null;
                    img1 = null;
                    pictureCreated = false;
                }
                // open the stream
                out = new FileOutputStream(this.currentPicture);
                //save the file in jpeg
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FileUtils2.closeFileOutputStream(out);
                ExifUtils.copyMetadata(img1, this.currentPicture);
            } catch (final Exception e) {
                PictureListActivity.log.error("Error al obtener la imagen de la galeria. " + e.getMessage());
                Toast.makeText(this, this.getString(R.string.errorloadinggallery), Toast.LENGTH_SHORT).show();
                pictureCreated = false;
            } finally {
                // Closing again in finally covers a failure in compress before the first close is
                // reached.
                FileUtils2.closeFileOutputStream(out);
            }
        }
        // Notify the media scanner about the picture.
        FileUtils2.scanMediaFile(this, this.currentPicture);

        // Image to read metadata.
        ExifInterface exifReader = null;
        // Check if was a new picture (request code of the camera intent).
        if ((requestCode == 917774338) && (resultCode == Activity.RESULT_OK)) {
            try {
                // 917774338 is the camera request code; the file the camera wrote is reopened to
                // add metadata.
                exifReader = new ExifInterface(this.currentPicture.getPath());

                //capture Date.Time
                Date date = ExifUtils.readDateTime(exifReader);

                // A photo without an EXIF capture time gets the current time, which also becomes
                // the moment whose azimuth is looked up below.
                if (date == null) {
                    date = new Date();
                    ExifUtils.writeDateTime(date, exifReader);
                }

                //capture ImgDirection
                // Check the orientation tracker.
                if (OrientationTracker.instance == null) {
                    OrientationTracker.instance = new OrientationTracker(
                            this);
                }
                // Get azimuth at date of photo.
                final Double azimuth = OrientationTracker.instance
                        .getAzimuthAt(date.getTime());
                // The azimuth the tracker recorded at capture time is written as the image
                // direction; when none is available the user is told and processing goes on.
                if (azimuth != null) {
                    // write ImgDirection to exif.
                    ExifUtils.writeImgDirection(azimuth, exifReader);
                } else {
                    Toast.makeText(this, this.getString(R.string.error_direction),
                            Toast.LENGTH_SHORT).show();
                }

                // capture GPSLocation
                // Get last location.
                if (LocationMenuCallback.instance == null) {
                    LocationMenuCallback.instance = new LocationMenuCallback(this);
                }
                final LocationMenuCallback locationTracker = LocationMenuCallback.instance;
                Location location;
                // The location manager is used only when the tracker is enabled; a disabled
                // tracker, a missing manager or a denied permission all leave location null.
                if (locationTracker.enabled) {
                    final LocationManager locationManager = (LocationManager) locationTracker.owner;
                    if (locationManager != null) {
                        try {
                            // GPS is tried first, and the network provider only when GPS has no
                            // last fix.
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location == null) {
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }
                            // Discard locations older than 15 minutes.
                            if (location != null && System.currentTimeMillis() - 900000L >= location.getTime()) {
                                // For a fix taken 20 minutes ago, now minus 900000 ms is later
                                // than its time, so it is dropped.
                                location = null;
                            }
                        } catch (SecurityException e) {
                            location = null;
                        }
                    } else {
                        location = null;
                    }
                } else {
                    location = null;
                }
                // JTS coordinates are x then y, so longitude goes before latitude.
                if (location != null) {
                    // Define a coordinate array without z.
                    final Coordinate[] points = new Coordinate[1];
                    // Get coordinates from last location.
                    points[0] = new Coordinate(location.getLongitude(), location.getLatitude());
                    // Convert points2d to JTS point
                    Point point = ExifUtils.GEOMETRY_FACTORY.createPoint(points[0]);
                    // Writes coordinates in exif.
                    ExifUtils.writeGpsLocation(point, exifReader);
                } else {
                    Toast.makeText(this, this.getString(R.string.error_location),
                            Toast.LENGTH_SHORT).show();
                }
                // The EXIF edits above are only written by this single save; an exception before
                // it marks the picture as not created, which later deletes the file.
                exifReader.saveAttributes();

            } catch (final Exception e) {
                PictureListActivity.log.error("Error al procesar la foto: " + e.getMessage());
                pictureCreated = false;
            }
        }

        // If the user wants a photo, only must saved, cancel all tasks.
        if (this.takePhotoForMarker) {
            // Check if the image was saved.
            if (pictureCreated) {
                // Init intent.
                Intent returnIntent = new Intent();
                // Send the picture name in extras.
                returnIntent.putExtra("PICTURE_PATH", this.currentPicture.getAbsolutePath());
                // Set result and finish the activity
                this.setResult(RESULT_OK, returnIntent);
            } else if (this.currentPicture.exists()) {

                // A failed or cancelled capture leaves no stray file; no result is set, so the
                // caller receives RESULT_CANCELED.
                this.currentPicture.delete();
            }
            // only finish the activity
            this.finish();
        } else {
            // In normal mode a created picture is catalogued; otherwise its file is removed.
            if (pictureCreated) {
                // Write the UI coordinates if the picture has no location.

                ExifInterface exifSave;
                try {
                    exifSave = new ExifInterface(this.currentPicture);
                    // Has the image saved locations?
                    if (ExifUtils.readGpsLocation(exifSave) == null) {
                        // Have the UI coordinates?
                        boolean hasCoordinates = this.longitude != null && !(this.longitude.equals(PictureListActivity.NO_COORDINATE)) && !(this.latitude.equals(PictureListActivity.NO_COORDINATE));
                        // Location already in the EXIF data takes precedence; the caller's
                        // coordinates fill in only when the image has none and neither value
                        // equals NO_COORDINATE.
                        if (hasCoordinates) {
                            // Add location to EXIF dataset.
                            ExifUtils.writeGpsLocation(new GeometryFactory().createPoint(new Coordinate(this.longitude, this.latitude)), exifSave);
                            exifSave.saveAttributes();
                        }
                    }
                    // The picture is registered with the photo manager, and the returned metadata
                    // goes to a classification task submitted to that manager's executor.
                    PhotoLayerManager photoLayerManager = PhotoLayerManager.getInstance();
                    PhotoManager photoManager = photoLayerManager.getManager(null);
                    PhotoMetadata metadata = photoManager.insertPhoto(this.currentPicture);
                    PhotoClassifyTask task = new PhotoClassifyTask(photoManager, metadata, this, 7);
                    photoManager.executor.submit(task);
                } catch (IOException ex) {
                    // An I/O failure here is only logged; the picture file stays in place and
                    // still shows in the list.
                    log.error("Ha ocurrido un error al procesar la foto. " + ex.getMessage());
                }
            } else if (this.currentPicture.exists()) {
                this.currentPicture.delete();
            }
        }

        // Update the list of pictures.
        this.refreshList();
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Get item selected.
        final int itemId = item.getItemId();
        // The action bar home button, enabled in onCreate, closes the list.
        if (itemId == android.R.id.home) {
            // Close activity.
            this.finish();
            return true;
        } else if (itemId == R.id.action_addpicturefromcamera) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing is launched, but the item is still
            // reported as handled.
            if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
                // Cleared first so that a failed createImageFile leaves it null and nothing is
                // launched.
                this.currentPicture = null;
                try {
                    this.currentPicture = this.createImageFile();
                } catch (IOException e) {
                    Toast.makeText(this, this.getString(R.string.nodirectory), Toast.LENGTH_LONG).show();
                    PictureListActivity.log.error("Error al capturar la foto", e);
                }
                if (this.currentPicture != null) {
                    try {
                        // The camera writes into the reserved file through a FileProvider URI
                        // whose authority is the package name plus .provider, which has to match
                        // the provider the app declares.
                        Uri photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", this.currentPicture);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // onActivityResult matches this same request code.
                        this.startActivityForResult(takePictureIntent, 917774338);
                        // Check the orientation tracker.
                        if (OrientationTracker.instance == null) {
                            OrientationTracker.instance = new OrientationTracker(this);
                        }
                        // Starting the orientation tracker as the camera opens lets
                        // onActivityResult look up the azimuth at the photo's time; the result
                        // handler unregisters it again.
                        OrientationTracker.instance.start();
                        // Check the location tracker.
                        if (LocationMenuCallback.instance == null) {
                            // The location tracker is only created here; onActivityResult reads
                            // the last known location through it.
                            LocationMenuCallback.instance = new LocationMenuCallback(this);
                        }
                    } catch (final Exception e) {
                        log.error("ERROR: ", e);
                        // If launching fails, any file at the reserved path is removed so no empty
                        // entry remains.
                        this.currentPicture.delete();
                        Toast.makeText(this, this.getString(R.string.errorloadingcamera), Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
        } else if (itemId == R.id.action_addpicturefromgallery) {
            try {
                this.currentPicture = null;
                try {
                    // The gallery path also reserves a target file, because the picked image is
                    // copied into it rather than referenced in place.
                    this.currentPicture = this.createImageFile();
                } catch (IOException e) {
                    Toast.makeText(this, this.getString(R.string.nodirectory), Toast.LENGTH_LONG).show();
                    PictureListActivity.log.error("Error al capturar la foto", e);
                }
                if (this.currentPicture != null) {
                    // Get photo from gallery.
                    Intent galleryPictureIntent = new Intent();
                    galleryPictureIntent.setType("image/*");
                    galleryPictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // onActivityResult recognises the gallery result by this request code.
                    this.startActivityForResult(galleryPictureIntent, 917764113);
                }
            } catch (final Exception e) {
                PictureListActivity.log.error("ERROR: ", e);
                Toast.makeText(this, this.getString(R.string.errorloadinggallery), Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves important elements.
        if (this.uuid != null) {
            // Keys match those read by loadFromBundle; null fields are left out and later fall
            // back to that method's defaults.
            outState.putString("UUID_KEY", this.uuid.toString());
        }
        // Get picture label
        if (this.label != null) {
            outState.putString("LABEL_KEY", this.label);
        }
        outState.putBoolean("EDITABLE_KEY", this.editable);
        outState.putBoolean("TAKE_PHOTO_FOR_MARKER", this.takePhotoForMarker);
        // Get the capture locations.
        if (this.longitude != null) {
            outState.putDouble("LONGITUDE_GPS", this.longitude);
        }
        if (this.latitude != null) {
            outState.putDouble("LATITUDE_GPS", this.latitude);
        }
        if (this.currentPicture != null) {
            // The pending path lets a capture result still be handled after the activity was
            // killed while the camera was open.
            outState.putString("CURRENTPICTURE_KEY", this.currentPicture.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_picturelist);
        // Retrieve extras from the intent
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Intent extras use the same keys as saved state, so the caller passes label, UUID,
            // flags and coordinates this way.
            this.loadFromBundle(extras);
        }

        // ActionBar del Titulo con el Boton de atras
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // A read-only list gets no add actions.
        if (this.editable) {
            // Prepare the layout of action bar
            this.getMenuInflater().inflate(R.menu.pictures, menu);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state is applied after the intent extras read in onCreate, so restored values
            // win.
            loadFromBundle(savedInstanceState);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Reloading on every resume picks up files changed while the activity was hidden; a
            // failure is only logged, so the screen still opens.
            this.refreshList();
        } catch (final Exception e) {
            PictureListActivity.log.error("ERROR: ", e);
        }
    }
}
