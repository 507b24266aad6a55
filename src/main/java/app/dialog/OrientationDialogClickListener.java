/*
 * Dialog button listener for the new layer form. Codes 0 and 1 do nothing, while any other code
 * returns screen orientation to the device sensor and finishes the form.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

public final class OrientationDialogClickListener implements DialogInterface.OnClickListener {

    private final int actionId;
    private final AddNewVectorialLayerActivityDialog dialog;

    public OrientationDialogClickListener(AddNewVectorialLayerActivityDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickId) {

        final int actionId = this.actionId;
        final AddNewVectorialLayerActivityDialog dialog = this.dialog;

        switch (actionId) {

            case 0:
            case 1:
                break;

            default:

                // Orientation is set back to follow the sensor before finish, so the change is in
                // place by the time the form closes.
                dialog.application.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                dialog.finish();

                break;
        }
    }
}
