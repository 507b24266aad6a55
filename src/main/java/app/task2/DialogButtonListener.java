package app.task2;

import android.content.DialogInterface;

/**
 * Escuchador de los botones del diálogo de advertencia sádica por estar todo solapado.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    //-----------------------------------------------------------------------------------
    // Atributos de clase
    //-----------------------------------------------------------------------------------
    /**
     * El botón que aceptará el evento: 0 rechaza el arreglo, cualquier otro valor lo confirma.
     */
    public final int which;
    /**
     * Referencia hacia la tarea padre.
     */
    public final OverlapCheckTask task;

    //-----------------------------------------------------------------------------------
    // Constructores
    //-----------------------------------------------------------------------------------
    public DialogButtonListener(OverlapCheckTask task , int which) {
        super();
        this.which = which;
        this.task = task;
    }

    //-----------------------------------------------------------------------------------
    // Métodos de OnClickListener
    //-----------------------------------------------------------------------------------
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Switches on the button code given to the constructor, not on the click argument. 0 means
        // the fix is rejected and any other value confirms it.
        switch (this.which) {
            case 0:
                task.confirmed = false;
                // `confirmed` is set before `answered` because the background loop waits on
                // `answered` and then reads `confirmed`.
                task.answered = true;
                // cancel() also fires the dialog's cancel listener. That listener sees `answered`
                // already set and leaves the task running.
                dialog.cancel();
                break;
            default:
                task.confirmed = true;
                task.answered = true;
                dialog.cancel();
                break;
        }
    }
}
