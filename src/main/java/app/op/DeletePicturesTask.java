/*
 * Deletes stored picture files for a list of entities. For each non-null entity, run finds data
 * fields named c_uuid, parses their values as UUIDs and passes each one to deletePicturesByUuid,
 * which removes matching files from the pictures folder on external storage. Any exception is
 * logged and rethrown through FragmentHelpers.logAndWrap.
 */
package app.op;

import android.content.Context;

import app.dialog.FragmentHelpers;
import app.task2.UuidFileFilter;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.util.PointUtils;

public final class DeletePicturesTask extends AsyncTask2 {

    public static final Log log = LogFactory.getLog(DeletePicturesTask.class);

    public DeletePicturesTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws ServiceException {
        Boolean result = Boolean.FALSE;
        log.debug("init");
        // Null or empty input returns FALSE without touching files; TRUE means every entity was
        // processed without an exception.
        if (this.input == null) return result;
        if (((List) this.input).size() == 0) return result;

        try {
            for (Entity entity : (List<Entity>) this.input) {
                if (entity == null) continue;
                deletePicturesOf(entity);
            }
            result = Boolean.TRUE;
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operación", e, e);
        }

        log.debug("end");
        return result;
    }

    public void deletePicturesOf(Entity entity) {
        // Entities without data are skipped; the field name match ignores case, and every matching
        // field is handled, not just the first.
        if (entity.getData() == null) return;

        DataField[] campos = entity.getData().getDataFields();
        String stringBuuid;
        UUID uuid;

        for (DataField campo : campos) {
            if (campo == null)
                continue;
            if ("c_uuid".equalsIgnoreCase(campo.getFieldName())) {
                stringBuuid = campo.getFieldValue();
                // A null or malformed value makes UUID.fromString throw; that field is only logged
                // at debug level and skipped.
                try {
                    uuid = UUID.fromString(stringBuuid);
                } catch (Exception e) {
                    log.debug(stringBuuid + " no es un UUID válido");
                    continue;
                }
                deletePicturesByUuid(uuid);
            }
        }
    }

    public void deletePicturesByUuid(UUID uuid) {
        File photodir = new File(Environment.getExternalStorageDirectory(), PointUtils.basePath.concat("/pictures/"));
        // listFiles returns null when the folder is missing or cannot be read, and then nothing is
        // deleted; matches are sorted by path first, and each deleted file is then passed to
        // scanMediaFile with the task context.
        File[] f = photodir.listFiles(new UuidFileFilter(uuid, 1));
        if (f != null) {
            Arrays.sort(f);
            for (File imagen : f) {
                if (imagen.exists()) {
                    imagen.delete();
                    FileUtils2.scanMediaFile(context, imagen);
                }
            }
        }
    }
}
