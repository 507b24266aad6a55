/*
 * Handles the two buttons of the delete-all-entities dialog through one class, picking the
 * behaviour by action code. Action 0 deletes every entity of the dialog's layer in the background
 * by wrapping a LayerDeleteAllTask in a ModeTask bound to the dialog. It only does this for vector
 * layers and shows an error toast otherwise. Any other code just dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.LayerDeleteAllTask;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

/**
 * Listener de los botones del diálogo para eliminar todas las entidades de una capa
 */
public final class DeleteAllLayersListener implements View.OnClickListener {

    public final DeleteAllEntitiesDialog dialog;
    public final int action;
    public DeleteAllLayersListener(DeleteAllEntitiesDialog dialog,int action) {
        this.action=action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                // Eliminar todas las entidades de la capa
                Context context = this.dialog.context;
                final Layer layer = this.dialog.layer;
                // Only vector layers can be emptied; a null or raster layer ends with the error
                // toast.
                if (layer != null && layer instanceof VectorialLayer) {
                    final LayerDeleteAllTask operation = new LayerDeleteAllTask(context);
                    // The layer is handed over through the task's input field before execution.
                    operation.input = (VectorialLayer)layer;
                    new ModeTask(this.dialog).execute(new AsyncTask2[]{operation});
                } else {
                    FragmentHelpers.showStringToast(context, R.string.error_deleteall,
                            context, Toast.LENGTH_SHORT);
                }
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }

}
