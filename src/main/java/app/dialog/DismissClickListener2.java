/*
 * Handles the buttons of the add-raster-layer dialog: action 0 does nothing, and any other code
 * restores sensor-driven screen orientation on the owning activity and dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * Listener de los botones del diálogo para añadir una capa ráster
 */

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final AddRasterLayerDialog dialog;
    public final int action;
    public DismissClickListener2(AddRasterLayerDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(this.action){
            case 0:
                break;
            default:
                // this.dialog is the raster-layer dialog, not the DialogInterface parameter that
                // the clicked alert passes in.
                this.dialog.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                this.dialog.dismiss();
                break;

        }
    }

}
