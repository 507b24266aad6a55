/*
 * Runs one AsyncTask2 off the UI thread and applies its result to an EntityEditFinisher back on
 * the UI thread, choosing the path by operationType. Type 0 runs a save that returns a Boolean and
 * shows a success or error toast. On success it also closes the dialog and finishes the action
 * mode. Type 1 runs a load that returns a list and fills the form from its first entity. Any other
 * type shows the loading view first, runs like a save, then hides the loading view and closes the
 * dialog whatever the result. The task works directly on the finisher's public fields and views.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.op.AsyncTask2;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtdrd.R;

import java.util.List;

/**
 * Realiza las llamadas a base de datos (guardado y recuperación de datos) en segundo plano y trata los
 * resultados en el formulario. El tipo de operación indica qué tratamiento se aplica.
 */
public final class FinisherTask extends AsyncTask {
    public final int operationType;
    public final EntityEditFinisher finisher;

    /**
     * Creates an instance of FinisherTask
     * @param finisher Objeto lanzador
     * @param operationType Tipo de operación
     */
    public FinisherTask(final EntityEditFinisher finisher, final int operationType) {
        super();
        this.operationType = operationType;
        this.finisher = finisher;
    }

    @Override
    public final void onPreExecute() {
        // Types 0 and 1 keep the form as it is; only other types switch the dialog to its loading
        // view before the work starts.
        switch (operationType) {
            case 0:
                super.onPreExecute();
                break;
            case 1:
                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
                finisher.showLoading("");
                break;
        }
    }

    @Override
    public final Object doInBackground(final Object[] items) {
        switch (operationType) {
            case 0:
                return runOperation((AsyncTask2[])items);
            case 1:
                return runOperationLocal((AsyncTask2[])items);
            default:
                return runOperation((AsyncTask2[])items);
        }
    }

    @Override
    public final void onPostExecute(final Object returnValue) {
        // Each cast must match what doInBackground returned for the same type: a List for 1 and a
        // Boolean for every other type.
        switch (operationType) {
            case 0:
                handleSaveResult((Boolean)returnValue);
                break;
            case 1:
                handleLoadResult((List)returnValue);
                break;
            default:
                handleSaveResult((Boolean)returnValue);
                break;
        }
    }

    /**
     * Ejecuta una operación de guardado
     * @param items Operación a ejecutar
     * @return Si todo ha ido bien
     */
    public final Boolean runOperation(final AsyncTask2... items) {
        final AsyncTask2 item;

        // Only the first element is run and the rest are ignored; an empty array throws here,
        // outside the try.
        item = items[0];
        if (item != null) {
            try {
                // An exception from run is logged and becomes a null result, which the type-0 path
                // treats as a failed save.
                return (Boolean)item.run();
            } catch (final Exception e) {
                RenraNexFinisher.log.error("Error al ejecutar operación", e);
            }
        }
        return null;
    }

    /**
     * Ejecuta una operación de carga
     * @param items Operación a ejecutar
     * @return Las entidades cargadas
     */
    private List runOperationLocal(final AsyncTask2... items) {
        final AsyncTask2 item;

        // Same as runOperation but expects a List; a null item or a failure returns null, which
        // sends handleLoadResult to its error branch.
        item = items[0];
        if (item != null) {
            try {
                return (List)item.run();
            } catch (final Exception e) {
                RenraNexFinisher.log.error("Error al ejecutar operación", e);
            }
        }
        return null;
    }

    /**
     * Muestra en el formulario la entidad cargada
     * @param list Entidades devueltas desde doInBackground
     */
    private void handleLoadResult(final List list) {
        try {
            // Only the first entity of a non-empty list is shown; a null or empty list shows the
            // load error toast and closes the dialog.
            if (list != null && list.size() > 0) {
                finisher.entity = (Entity)list.get(0);
                // Values must be in entityValues before prepareLayout, because prepareLayout only
                // builds views for columns that have a value there.
                finisher.loadEntityData();
                finisher.prepareLayout();
                // The delete button is made visible only here, and only when the table allows
                // deleting.
                if (finisher.table.isDeletable())
                    finisher.deleteButton.setVisibility(View.VISIBLE);
                finisher.hideLoading();
                Dialog dialog = finisher.dialog;
                if (dialog != null) {
                    // Clearing these window flags lets the dialog take input focus and work with
                    // the soft keyboard once the form is filled.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            } else {
                Context context = finisher.context;
                Toast.makeText(context, context.getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                finisher.close();
            }
        } catch (final Exception e) {
            RenraNexFinisher.log.error("Error en onPostExecute", e);
        }
    }

    /**
     * Analiza el resultado de un guardado
     * @param returnValue Valor devuelto desde doInBackground
     */
    public final void handleSaveResult(Boolean returnValue) {
        // Switches again on operationType because the default path of onPostExecute also lands
        // here.
        switch (operationType) {
            case 0:
                // A null result, from a null item or a failed run, counts as a failed save.
                returnValue = (returnValue == null)? Boolean.FALSE : returnValue;
                String errorMessage;
                String toastMessage;
                try {
                    errorMessage = finisher.context.getResources().getString(R.string.error_save);
                    toastMessage = (returnValue)? finisher.context.getResources().getString(R.string.succesfully_save) : errorMessage;
                    Toast.makeText(finisher.context, toastMessage, Toast.LENGTH_SHORT).show();
                    finisher.hideLoading();
                    // On failure the dialog stays open with the form shown again.
                    if (returnValue) {
                        finisher.close();
                        // This runs after close, so if it throws, the dialog is already dismissed
                        // and the error is only logged.
                        finisher.actionMode.finish();
                    }
                } catch (final Exception e) {
                    RenraNexFinisher.log.error("Error en onPostExecute", e);
                }
                break;
            default:
                // Other operation types close the dialog without a toast and without looking at
                // the result.
                finisher.hideLoading();
                finisher.close();
                break;
        }
    }
}
