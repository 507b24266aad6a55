/*
 * Handles the buttons of SanitizeDialog. Action 0 starts a SanitizeLayerCommand on the dialog's
 * layer through ModeTask, and any other action dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.SanitizeLayerCommand;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

public final class SanitizeClickListener implements View.OnClickListener {

    public final SanitizeDialog owner;
    public final int action;

    public SanitizeClickListener(SanitizeDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {

            case 0: {
                Context context = owner.context;
                Layer layer = owner.layer;
                // Only a VectorialLayer is passed on; a null or other layer gets an error toast
                // and the dialog stays open.
                if (layer != null && layer instanceof VectorialLayer) {
                    AsyncTask2 task = new SanitizeLayerCommand(context);
                    task.input = (VectorialLayer) layer;
                    ModeTask onc = new ModeTask(owner);
                    // The dialog is not dismissed here; the ModeTask receives it as owner.
                    onc.execute(new AsyncTask2[]{task});
                } else {
                    FragmentHelpers.showStringToast(context, R.string.error_sanitize, context, Toast.LENGTH_SHORT);
                }
                break;
            }

            default:
                owner.dismiss();
                break;
        }
    }
}
