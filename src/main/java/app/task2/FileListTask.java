/*
 * Runs SpatialMetadataReader.listTables on a File as an AsyncTask2 job, so the List<File> it
 * produces reaches the caller as the task result.
 */
package app.task2;

import android.content.Context;

import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import db.spatial.meta.SpatialMetadataReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Null input yields an empty list; otherwise the result of SpatialMetadataReader.listTables is
 * returned as is, and failures are rethrown through FragmentHelpers.logAndWrap.
 */
public final class FileListTask extends AsyncTask2<File, List<File>> {
    public static final Log log = LogFactory.getLog(FileListTask.class);

    @Override
    public final List<File> run() throws ServiceException {
        List<File> out = new ArrayList<File>();
        log.debug("init");
        if (this.input != null) {
            try {
                out = SpatialMetadataReader.listTables(this.input);
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            // The end marker is logged only when the input was non-null and listing did not throw.
            log.debug("end");    
        }

        return out;
    }

    public FileListTask(Context context) {
        super(context);
    }
}
