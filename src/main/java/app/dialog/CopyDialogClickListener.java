/*
 * Handles the copy-paste dialog's buttons. Code 0 copies the dialog's features into its selected
 * layer, while any other code just refreshes the feedback view and closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.op.ServiceException;
import app.task2.LayerFeatures;
import app.task2.LayerIterationTask;

import es.vellanor.ita.crtdrd.R;

public final class CopyDialogClickListener implements View.OnClickListener {

    private final int actionId;
    private final CopyPasteDialog dialog;

    public CopyDialogClickListener(CopyPasteDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        final int actionId = this.actionId;
        final CopyPasteDialog dialog = this.dialog;

        switch (actionId) {

            case 0:

                // Set before any dismiss, so the dialog's dismiss listener, which checks this
                // flag, does not refresh and dismiss a second time.
                dialog.initialized = true;

                // With an empty adapter the dialog just closes without copying anything.
                if (!dialog.adapter.isEmpty()) {

                    dialog.feedbackView.onCopyStart();

                    LayerFeatures params = new LayerFeatures();

                    params.features = dialog.features;
                    params.layer = dialog.selectedLayer;

                    Context context = dialog.context;
                    LayerIterationTask iterationTask = new LayerIterationTask(context, dialog);
                    iterationTask.input = params;

                    try {
                        // A ServiceException closes the dialog and shows a short copy error toast.
                        iterationTask.run();
                    } catch (ServiceException se) {

                        dialog.dismiss();

                        Toast.makeText(context, context.getResources().getString(R.string.error_copy), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    dialog.dismiss();
                }

                break;

            default:

                dialog.initialized = true;

                dialog.feedbackView.refresh();
                dialog.dismiss();

                break;
        }
    }
}
