package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Dialog;
import android.view.ContextThemeWrapper;

import es.vellanor.ita.crtdrd.R;

/**
 * Ventana de edición de la entidad
 */
public final class RenraNexDialog extends Dialog {
    public final RenraNexFinisher finisher;

    /**
     * Creates an instance of RenraNexDialog
     * @param themeWrapper Tema usado para la ventana
     * @param title Título de la ventana
     * @param finisher Objeto llamador
     */
    public RenraNexDialog(final ContextThemeWrapper themeWrapper, final String title, final RenraNexFinisher finisher) {
        super(themeWrapper);
        this.finisher = finisher;
        setContentView(R.layout.tool_renranex_finisher);
        setTitle(title);
        setOnKeyListener(new CancelOnBackKeyListener(this));
        // A stray tap outside the dialog must not throw away the edits in progress.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        // Refreshes the picture icon whenever focus comes back, so pictures taken elsewhere show
        // up in it.
        if (hasFocus)
            finisher.updatePictureIcon();
    }
}
