package app.task2;

import android.content.DialogInterface;

/**
 * Escuchador de la cancelación del diálogo de advertencia sádica por estar todo solapado.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    //-----------------------------------------------------------------------------------
    // Atributos de clase
    //-----------------------------------------------------------------------------------
    /**
     * Referencia hacia la tarea padre.
     */
    public final OverlapCheckTask task;

    //-----------------------------------------------------------------------------------
    // Constructores
    //-----------------------------------------------------------------------------------
    public DialogCancelListener(OverlapCheckTask task) {
        super();
        this.task = task;
    }

    //-----------------------------------------------------------------------------------
    // Métodos de OnCancelListener
    //-----------------------------------------------------------------------------------
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Both buttons set `answered` before cancelling the dialog. Only a dismissal without an
        // answer, such as the back key, stops the host and cancels this task.
        if (!task.answered) {
            //sin respuesta se detiene la tarea anfitriona y se cancela esta
            task.host.stopped = true;
            // cancel(true) interrupts the polling sleep. onCancelled, not onPostExecute, then
            // clears the host's pending flag.
            task.cancel(true);
        }
    }

}
