/*
 * Runs one AsyncTask2 in the background for UserFormRenraNexActivity and applies its result on the
 * UI thread, in one of two modes chosen by the action code. Mode 0 saves: onPreExecute shows the
 * loading screen, and the task's Boolean result leads either to success (end the action mode,
 * refresh feedback, finish the activity) or to showing the form again. Any other code loads: the
 * first returned entity goes into RenraNexActivity's static entity field, is bound to the form
 * pager, and its c_uuid value is copied to the activity. Callers must pass a one-element
 * AsyncTask2 array to execute.
 */
package app.listeners;

import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.renranex.RenraNexActivity;
import app.renranex.SaveFormClickListener;
import app.entity.FormPagerAdapter;
import app.feedback.FeedbackView;
import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.UserFormRenraNexActivity;

import java.util.List;

public final class UserFormLoadTask extends AsyncTask {

    public final int action;
    public final UserFormRenraNexActivity activity;

    public UserFormLoadTask(UserFormRenraNexActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
	public final Object doInBackground(Object[] params) {
        switch (action) {
            case 0:
            {

                java.lang.Boolean result = null;

                // This array cast is outside the try, so execute must receive an AsyncTask2[]; a
                // null element just leaves result null.
                AsyncTask2 errorTask = ((AsyncTask2[]) params)[0];

                if (errorTask != null) {
                    try {
                        // A non-Boolean result makes this cast throw inside the try, so it is
                        // logged and result stays null.
                        result = (Boolean) errorTask.run();
                    } catch (final Exception e) {
                        final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                        RenraNexActivity.LOG.error("Error al ejecutar operación", e);
                    }
                }

                // Null here means failure; onPostExecute turns it into false.
                return result;
            }
            default:
            {

                java.util.List<Entity> result = null;

                final AsyncTask2 errorTask = ((AsyncTask2[]) params)[0];

                if (errorTask != null) {
                    try {
                        // A failed cast and a task exception both leave result null, which
                        // onPostExecute reports as a load error.
                        result = (List<Entity>) errorTask.run();
                    } catch (final Exception e) {
                        final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                        RenraNexActivity.LOG.error("Error al ejecutar operación", e);
                    }
                }

                return result;
            }
        }
    }

    @Override
	public final void onPostExecute(Object param)
	       {
        switch (action) {
            case 0:
            {
                Boolean result = (Boolean) param;

                // A null result from a failed or absent save counts as false, so the error toast
                // is shown.
                if (result == null) {
                    result = false;
                }

                try {
                    // Avisar al usuario de si ha ido todo bien
                    final String errorText = activity.getResources().getString(R.string.error_save);
                    final String finalText = (result ? activity.getResources().getString(R.string.succesfully_save) : errorText);
                    // Show a toast
                    Toast.makeText(activity, finalText, Toast.LENGTH_SHORT).show();

                    // On success, the static action mode and feedback view, if set, are ended and
                    // refreshed before the activity finishes.
                    if (result) {
                        // Salir
                        final ActionMode actionMode = RenraNexActivity.actionMode;
                        if (actionMode != null) {
                            actionMode.finish();
                        }

                        final FeedbackView feedbackView = RenraNexActivity.feedbackView;
                        if (feedbackView != null) {
                            feedbackView.refresh();
                        }

                        final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                        activity.finish();
                    } else {
                        final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                        // On failure the form is shown again, since onPreExecute switched to the
                        // loading screen.
                        activity.showContent();
                    }

                } catch (final Exception e) {
                    final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                    RenraNexActivity.LOG.error("Error en onPostExecute", e);
                }
            }
            return;
            default:
            {

                final java.util.List<Entity> fields = (java.util.List<Entity>) param;

                try {
                    // A null or empty result goes to the error toast and skips all form setup;
                    // otherwise only the first entity is used and any others are ignored.
                    if (fields != null && fields.size() > 0) {

                        // Cargar la entidad cargada para mostrar datos en los
                        // campos de la vista
                        RenraNexActivity.entity = fields.get(0);

                        // Set the adapter
                        activity.dataSource = new FormPagerAdapter(activity.getSupportFragmentManager());
                        activity.dataSource.form = activity.form;
                        activity.dataSource.entity = RenraNexActivity.entity;
                        // The adapter gets the application context rather than the activity.
                        activity.dataSource.context = activity.getApplicationContext();
                        ((ViewPager) activity.findViewById(R.id.pager)).setAdapter(activity.dataSource);

                        // UUID original pasar a la vista
                        final AbstractModelo modelo = RenraNexActivity.entity;
                        if (modelo != null) {
                            final EntityData data = modelo.getData();
                            if (data != null) {
                                for (final DataField f : data.getDataFields()) {
                                    // The first field named c_uuid, compared ignoring case, wins;
                                    // if there is none, uuid keeps its previous value.
                                    if (f != null && "c_uuid".equalsIgnoreCase(f.getFieldName())) {
                                        activity.uuid = f.getFieldValue();
                                        break;
                                    }
                                }
                            }
                        }
                        // The menu is rebuilt now that entity and uuid are set; the save and
                        // cancel buttons below get their handlers only after a successful load.
                        activity.invalidateOptionsMenu();

                        // Añadir listeners a botones
                        // Evento del botón aceptar
                        activity.acceptButton.setOnClickListener(new SaveFormClickListener(activity, 0));
                        // Evento del botón cancelar
                        activity.cancelButton.setOnClickListener(new SaveFormClickListener(activity, 1));
                        // Mostrar el formulario cargado

                        activity.loadingLayout.setVisibility(View.GONE);
                        activity.containerLayout.setVisibility(View.VISIBLE);
                        activity.showContent();
                    } else {
                        // Mostrar error
                        Toast.makeText(activity, activity.getResources().getString(
                                R.string.error_load), Toast.LENGTH_SHORT).show();
                    }
                } catch (final Exception e) {
                    final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                    RenraNexActivity.LOG.error("Error en onPostExecute", e);
                }
            }
            return;
        }
    }

    @Override
	public final  void onPreExecute() {
        switch (action) {
            case 0:
            {

                // Only the save mode switches to the loading screen; the load mode leaves the view
                // as it is.
                super.onPreExecute();
                // Mostrar pantalla de carga
                final int resultMapKey = UserFormRenraNexActivity.DEFAULT_FLAG;
                activity.showLoading();
            }
            return;
            default:
            {

                super.onPreExecute();
            }
            return;
        }
    }
}
