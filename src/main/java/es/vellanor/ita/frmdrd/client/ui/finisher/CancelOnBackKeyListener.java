package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Clase que captura la pulsación de la tecla atrás en la ventana de edición y la trata como una cancelación
 */
public final class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {
    //Atributos
    public final RenraNexDialog dialog;

    //<editor-fold desc="Constructor">
    /**
     * Creates an instance of CancelOnBackKeyListener
     * @param dialog Ventana de edición
     */
    public CancelOnBackKeyListener(final RenraNexDialog dialog) {
        this.dialog = dialog;
    }
    //</editor-fold>

    //<editor-fold desc="Métodos de OnKeyListener">
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Only the key release cancels. Returning true consumes it, and the press passes through
        // untouched. cancel() also runs any cancel listener set on the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
            return true;
        } else
            return false;
    }
    //</editor-fold>
}
