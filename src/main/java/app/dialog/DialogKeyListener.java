package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import es.vellanor.ita.crtdrd.R;

/**
 * Back key of the dialogs that lock the screen orientation. The code picks the dialog: 0
 * AddGroupDialog and 4 MoveToGroupDialog close at once; 1 ServiceEditDialog, 2 AddRasterLayerDialog
 * and 3 AddSqliteLayerDialog first ask whether to leave without saving. Closing gives the
 * orientation back to the sensor.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final Object owner;
    public final int action;

    public DialogKeyListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the press and the release of the key arrive here; the release acts.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        switch (this.action) {
            case 0: {
                AddGroupDialog d = (AddGroupDialog) this.owner;
                d.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                d.dismiss();
                return true;
            }
            case 1: {
                ServiceEditDialog d = (ServiceEditDialog) this.owner;
                confirmExit(d.activity, new DismissClickListener(d, 1), new DismissClickListener(d, 0));
                return true;
            }
            case 2: {
                AddRasterLayerDialog d = (AddRasterLayerDialog) this.owner;
                confirmExit(d.context, new DismissClickListener2(d, 1), new DismissClickListener2(d, 0));
                return true;
            }
            case 3: {
                AddSqliteLayerDialog d = (AddSqliteLayerDialog) this.owner;
                confirmExit(d.hostActivity, new ConfirmDialogClickListener(d, 0), null);
                return true;
            }
            default: {
                MoveToGroupDialog d = (MoveToGroupDialog) this.owner;
                d.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                d.dismiss();
                return true;
            }
        }
    }

    public static void confirmExit(android.content.Context context, DialogInterface.OnClickListener accept,
                                   DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog))
                .setTitle(R.string.exit_nosave)
                .setPositiveButton(R.string.accept, accept)
                .setNegativeButton(R.string.cancel, cancel)
                .create()
                .show();
    }
}
