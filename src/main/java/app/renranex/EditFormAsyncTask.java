/*
 * Runs one AsyncTask2 operation off the main thread and applies its result to a
 * UserFormRenraNexActivity. Mode 1 treats the result as a Boolean save outcome. Any other mode
 * treats it as a List of entities and builds the form pager from the first one. doInBackground,
 * onPostExecute and onPreExecute all branch on the same mode. They also share static state on
 * RenraNexActivity: entity, actionMode and feedbackView.
 */
package app.renranex;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.entity.FormPagerAdapter;
import app.op.AsyncTask2;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.UserFormRenraNexActivity;

import java.util.List;

/**
 * Tarea asíncrona para buscar el formulario (cualquier operación distinta de 1) y luego salvarlo (Operación 1)
 *
 */
public final class EditFormAsyncTask extends AsyncTask {

    /**
     * Set once in the constructor, so all three callbacks take the same branch: 1 is the save
     * path, and any other value is the load path.
     */
    public final int mode;
    public final UserFormRenraNexActivity activity;

    public EditFormAsyncTask(UserFormRenraNexActivity activity, int operation) {
        super();
        this.mode = operation;
        this.activity = activity;
    }


    @Override
    public final Object doInBackground(Object[] objects) {
        Object result = null;
        switch (mode) {
            default:
                //obtenemos el formulario
                AsyncTask2 task = ((AsyncTask2[]) objects)[0];
                if (task != null) {
                    try {
                        result = (List) task.run();
                    } catch (Exception e) {
                        RenraNexActivity.LOG.error("Error al ejecutar operación", e);
                    }
                }
                return result;

            case 1:
                task = ((AsyncTask2[]) objects)[0];
                if (task != null) {
                    try {
                        // The same rule applies to the save path: a failed run or a non-Boolean
                        // result leaves result null.
                        result = (Boolean) task.run();

                    } catch (Exception e) {
                        RenraNexActivity.LOG.error("Error al ejecutar operación", e);
                    }
                }
                return result;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            default:
                //manejar resultado búsqueda
                List forms = (List) result;
                try {
                    // A null or empty list shows the load error toast. Only the first element is
                    // used when the list holds several.
                    if (forms != null && forms.size() > 0) {
                        // Stored in a static field, so it stays visible to other classes after
                        // this task ends.
                        RenraNexActivity.entity = (Entity) forms.get(0);

                        // The form and entity are assigned before setAdapter, so the adapter
                        // already holds them when the pager starts using it.
                        activity.dataSource = new FormPagerAdapter(activity.getSupportFragmentManager());
                        activity.dataSource.form = activity.form;
                        activity.dataSource.entity = RenraNexActivity.entity;
                        activity.dataSource.context = activity.getApplicationContext();
                        ((ViewPager) activity.findViewById(R.id.pager)).setAdapter(activity.dataSource);

                        //obtenemos uuid de la entidad
                        if (RenraNexActivity.entity != null) {
                            EntityData entityData = RenraNexActivity.entity.getData();
                            if (entityData != null) {
                                // Takes the value of the first field whose name matches c_uuid,
                                // ignoring case. If no field matches, activity.uuid keeps its
                                // previous value.
                                for (DataField dataField : entityData.getDataFields()) {
                                    if (dataField != null && "c_uuid".equalsIgnoreCase(dataField.getFieldName())) {
                                        activity.uuid = dataField.getFieldValue();
                                        break;
                                    }
                                }
                            }
                        }

                        // Rebuilds the options menu now that the entity and uuid are set.
                        activity.invalidateOptionsMenu();

                        //Listeners de los botones aceptar y cancelar
                        activity.acceptButton.setOnClickListener(new SaveFormClickListener(activity, 0));
                        activity.cancelButton.setOnClickListener(new SaveFormClickListener(activity, 1));

                        //volvemos a mostrar información
                        activity.loadingLayout.setVisibility(View.GONE);
                        activity.containerLayout.setVisibility(View.VISIBLE);
                        activity.showContent();
                    } else {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.error_load),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    RenraNexActivity.LOG.error("Error en onPostExecute", e);
                }


                break;

            case 1:
                //tratamiento del resultado del salvado
                Boolean userAuth = (Boolean) result;
                // A null result from a failed or absent task is counted as a failed save, so the
                // error message is shown.
                if (userAuth == null) {
                    userAuth = false;
                }
                try {
                    String textSave = activity.getResources().getString(R.string.error_save);

                    if (userAuth) {
                        textSave = activity.getResources().getString(R.string.succesfully_save);

                    }

                    Toast.makeText(activity, textSave, Toast.LENGTH_SHORT).show();

                    // On success, any open action mode is closed, the feedback view is refreshed
                    // and the activity finishes. On failure, the form content is shown again.
                    if (userAuth) {
                        if (RenraNexActivity.actionMode != null) {
                            //finalizamos modo acción para desmarcar (en caso de que no se haya salido aún)
                            RenraNexActivity.actionMode.finish();
                        }

                        if (RenraNexActivity.feedbackView != null) {
                            RenraNexActivity.feedbackView.refresh();

                        }

                        activity.finish();
                    } else {
                        activity.showContent();
                    }

                } catch (Exception e) {
                    RenraNexActivity.LOG.error("Error en onPostExecute", e);
                }


                break;
        }

    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            // Only the save path switches the activity to its loading view before the background
            // work starts.
            case 1:
                super.onPreExecute();
                activity.showLoading();
                break;
            default:
                super.onPreExecute();
        }
    }

}
