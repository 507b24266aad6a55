/*
 * Dialog button handler for ProjectImportActivity: action 0 dismisses the dialog and finishes the
 * activity, while any other action only dismisses the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import es.vellanor.ita.crtdrd.ProjectImportActivity;

public final class ProjectImportClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ProjectImportActivity activity;

    public ProjectImportClickListener(ProjectImportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (action) {
            // The dialog is dismissed first so it does not stay attached to the finishing
            // activity.
            case 0:                 {
                    dialog.dismiss();
                    activity.finish();
                }
                return;
            case 1:                 {
                    dialog.dismiss();
                }
                return;
            default: {
                    dialog.dismiss();
                    return;
                }
        }
    }
}
