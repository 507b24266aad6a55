/*
 * Runs one AsyncTask2 operation off the UI thread and reports the outcome on the UI thread to a
 * finisher target. The mode chosen at construction decides what doInBackground returns: a Boolean
 * for modes 0 and 1, an Entity otherwise. It also decides how onPostExecute uses that result, so
 * the two switches must stay in step. Only mode 0 shows the host's loading indicator before
 * running and hides it afterwards.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.os.AsyncTask;
import android.widget.Toast;

import app.finisher.FinisherFactory2;
import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

/**
 * Mode 0 deletes an entity, and mode 1 deletes pictures, reporting only failures. Any other mode
 * runs a save and passes the returned Entity to a finisher. The target must be an
 * RenraNexFinisher for modes 0 and 1, and an EntitySaveFinisher otherwise, or the casts fail.
 */
public final class AsyncOperationTask extends AsyncTask<AsyncTask2, Void, Object> {

    /**
     * Selects both the background work and the result handling. It is fixed for the task's
     * lifetime.
     */
    public final int mode;
    public final DialogFinisher target;

    public AsyncOperationTask(DialogFinisher finisher, int mode) {
        super();
        this.mode = mode;
        target = finisher;
    }

    /**
     * Runs only the first task and casts its result to Boolean. A null task or any exception
     * (which is logged) yields null, and handleResult treats null as failure.
     */
    public final Boolean runOperation(AsyncTask2... params) {
        Boolean bool = null;
        AsyncTask2 task = params[0];
        if (task != null) {
            try {
                bool = (Boolean) task.run();
            } catch (Exception e) {
                RenraNexFinisher.log.error( "Error al ejecutar operaci\u00f3n", e);
            }
        }
        return bool;
    }

    /**
     * Mode 0 reports a delete. It always hides loading; on success it also toasts, closes the host
     * and ends its action mode, and on failure it shows only the error toast. Any other mode
     * toasts only when picture deletion failed. Exceptions are logged rather than thrown on the UI
     * thread.
     */
    public final void handleResult(Boolean result) {
        switch (mode) {
            case 0:
                if (result == null) {
                    result = new Boolean(false);
                }
                try {
                    ((RenraNexFinisher) target).hideLoading();
                    if (result == true) {
                        Toast.makeText(((RenraNexFinisher) target).context, ((RenraNexFinisher) target).context.getString(R.string.successfully_delete), Toast.LENGTH_SHORT).show();
                        ((RenraNexFinisher) target).close();
                        if (((RenraNexFinisher) target).actionMode != null) {
                            ((RenraNexFinisher) target).actionMode.finish();
                        }
                    } else {
                        Toast.makeText(((RenraNexFinisher) target).context, ((RenraNexFinisher) target).context.getString(R.string.error_delete), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    RenraNexFinisher.log.error( "Error en onPostExecute", e);
                }
                break;
            default:
                if (result == null) {
                    result = new Boolean(false);
                }

                try {
                    if (result == false) {
                        Toast.makeText(((RenraNexFinisher) target).context, ((RenraNexFinisher) target).context.getResources().getString(R.string.error_deletingpicture), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    RenraNexFinisher.log.error( "Error en onPostExecute", e);
                }
                break;// Picture delete
        }
    }


    @Override
    public final Object doInBackground(AsyncTask2... params) {
        // The default branch is written first, but case 0 and case 1 are still chosen when mode
        // matches. Any other mode runs a save whose result must be an Entity, or returns null
        // after a logged failure.
        switch (mode) {
            default:
                AsyncTask2 task = params[0];
                if (task != null) {
                    try {
                        return (Entity) task.run();
                    } catch (Exception e) {
                        EntitySaveFinisher.log.error("Error al ejecutar operaci\u00f3n", e);
                    }
                }
                return null;
            case 0:
                return runOperation(params);
            case 1:
                return runOperation(params);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                handleResult((Boolean) result);
                break;
            case 1:
                handleResult((Boolean) result);
                break;
            default:
                // The saved entity is passed to a new finisher that FinisherFactory2 builds for
                // the target's table. It becomes the only element of finishResult.notFound, so a
                // failed save leaves a single null element there.
                Entity entity = (Entity) result;

                EntitySaveFinisher f = (EntitySaveFinisher) target;
                FinisherFactory2 factory = FinisherFactory2.getInstance(f.context);
                Finisher finisher = factory.getFinisher(f.table, f.context, f.parentActivity, f.feedbackView, f.actionMode);
                ArrayList<Entity> entities = new ArrayList<Entity>();
                entities.add(entity);
                f.finishResult.notFound = entities;
                finisher.doFinish(f.finishResult);
                break;
        }

    }

    @Override
    public final void onPreExecute() {
        // Only mode 0 shows a loading indicator, and handleResult hides it again.
        switch (mode) {
            case 0:
                super.onPreExecute();
                ((RenraNexFinisher) target).showLoading(null);
                break;
            case 1:
                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
                break;
        }
    }
}
