/*
 * Runs an AsyncTask2 off the UI thread and reports its Boolean result back on the host activity;
 * the mode chosen at construction selects the path. Mode 0 is an entity delete: onPreExecute shows
 * the host's loading view, and onPostExecute restores the content, shows a toast and, on success,
 * finishes both the host and its caller activity. Mode 1 is a picture delete, which shows no
 * loading view and only shows a toast on failure. Only the first task passed to execute is run.
 */
package app.renranex;

import android.os.AsyncTask;
import android.widget.Toast;

import app.op.AsyncTask2;

import es.vellanor.ita.crtdrd.R;

public final class OperationTask extends AsyncTask<AsyncTask2, Void, Boolean> {

    public final int mode;
    public final app.renranex.RenraNexActivity host;


    /**
     * Runs the task and casts its result to Boolean. A null task, a thrown exception or a
     * non-Boolean result yields null, and exceptions are logged.
     */
    private final Boolean deleteEntityAndFieldEntity(AsyncTask2 task) {
        Boolean deleted = null;
        if (task != null) {
            try {
                deleted = (Boolean) task.run();
            } catch (Exception e) {
                RenraNexActivity.LOG.error("Error al ejecutar operación", e);
            }
        }
        return deleted;
    }

    /**
     * Same logic as deleteEntityAndFieldEntity, used on the picture path.
     */
    private final Boolean deletePictures(AsyncTask2 task) {
        Boolean deleted = null;
        if (task != null) {
            try {
                deleted = (Boolean) task.run();
            } catch (Exception e) {
                RenraNexActivity.LOG.error("Error al ejecutar operación", e);
            }
        }
        return deleted;
    }

    /**
     * A null result counts as failure. showContent runs first, so the loading view is replaced
     * whatever the outcome; any exception while updating the UI is logged, not thrown.
     */
    private final void processDeleteEntity(Boolean deleted) {
        if (deleted == null) {
            // set to false
            deleted = false;
        }
        try {
            app.renranex.RenraNexActivity activity = this.host;
            activity.showContent();
            if (deleted) {
                Toast.makeText(activity, activity.getString(R.string.successfully_delete), Toast.LENGTH_SHORT).show();
                activity.finish();
                RenraNexActivity.callerActivity.finish();
            } else {
                Toast.makeText(activity, activity.getString(R.string.error_delete), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            RenraNexActivity.LOG.error("Error en onPostExecute", e);
        }
    }

    private final void processDeletePictures(Boolean deletedPics) {
        if (deletedPics == null) {
            // set to false
            deletedPics = false;
        }
        try {
            app.renranex.RenraNexActivity activity = this.host;

            if (!deletedPics) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_deletingpicture), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            RenraNexActivity.LOG.error("Error en onPostExecute", e);
        }
    }

    @Override
    public final Boolean doInBackground(AsyncTask2[] params) {
        // Mode 1 runs the picture helper; mode 0 and any other mode run the entity helper.
        switch (this.mode) {
            case 0:
                return this.deleteEntityAndFieldEntity(params[0]);
            case 1:
                return this.deletePictures(params[0]);
            default:
                return this.deleteEntityAndFieldEntity(params[0]);
        }
    }

    @Override
    public final void onPostExecute(Boolean deleted) {
        // Mode 0 is reported as an entity delete; every other mode, 1 included, is reported
        // through the picture handler.
        switch (mode) {
            case 0:
                processDeleteEntity(deleted);
                break;
            default:
                processDeletePictures(deleted);
                break;
        }
    }

    @Override
    public final void onPreExecute() {

        switch (mode) {
            case 0:
                super.onPreExecute();
                host.showLoading();
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    public OperationTask(RenraNexActivity host, int mode) {
        super();
        this.mode = mode;
        this.host = host;
    }
}
