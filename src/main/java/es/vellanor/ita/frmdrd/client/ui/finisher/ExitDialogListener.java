/*
 * Responds to the exit-without-saving dialog: action 0 just lets the dialog close, and any other
 * action calls host.onCancel().
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RenraNexFinisher host;

    public ExitDialogListener(RenraNexFinisher finisher, int action) {
        this.action = action;
        host = finisher;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        switch (action) {
            case 0:
                break;
            default:
                host.onCancel();
                break;
        }
    }
}
