/*
 * Deletes the photo files tied to features. For each non-null feature, every data field named
 * c_uuid, in any letter case, is parsed as a UUID. Files in the pictures folder under
 * AppConstants.ROOT_PATH on external storage whose names start with that UUID are deleted and
 * passed to FileUtils2.scanMediaFile. Null or empty input yields false; otherwise true unless an
 * exception is wrapped.
 */
package app.task2;

import android.content.Context;

import android.os.Environment;

import app.dialog.FragmentHelpers;
import app.listeners.AppConstants;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PhotoDeleteTask extends AsyncTask2<List<Feature>, Boolean> {
    public static final Log log = LogFactory.getLog(PhotoDeleteTask.class);

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null && this.input.size() != 0) {
            try {
                for (Feature feature : input) {
                    if (feature != null) {
                        deletePhotosOf(feature);
                    }
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    public final void deletePhotosOf(Feature feature) {
        // A feature without data has no photos to delete.
        if (feature.getData() != null) {
            for (DataField field : feature.getData().getDataFields()) {
                if (field != null && "c_uuid".equalsIgnoreCase(field.getFieldName())) {
                    String uuidAsString = field.getFieldValue();
                    UUID uuid;
                    try {
                        // A null field value makes fromString throw as well, so it is skipped like
                        // any malformed value.
                        uuid = UUID.fromString(uuidAsString);
                    } catch (Exception e) {
                        // Only an invalid uuid is logged at debug level and skipped; an error
                        // while deleting fails the run.
                        log.debug(uuidAsString + " no es un UUID válido");
                        continue;
                    }
                    deletePhotos(uuid);
                }
            }
        }
    }

    public final void deletePhotos(UUID uuid) {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File folder = new File(sdCardRoot, AppConstants.ROOT_PATH.concat("/pictures/"));
        // listFiles returns null when the folder is not a directory or on an I/O error, which the
        // check below turns into a no-op. For a UUID u, names such as u.jpg or u_2.jpg match,
        // while x_u.jpg does not.
        File[] photos = folder.listFiles(new UuidFileFilter(uuid, 0));
        if (photos != null) {
            // Sorting by path fixes the deletion order.
            Arrays.sort(photos);
            for (File photo : photos) {
                if (photo.exists()) {
                    photo.delete();
                    FileUtils2.scanMediaFile(context, photo);
                }
            }
        }
    }

    public PhotoDeleteTask(Context context) {
        super(context);
    }
}
