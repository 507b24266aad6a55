package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for finishers that show a dialog. Subclasses create and assign the dialog themselves.
 */
public abstract class DialogFinisher implements Finisher {

    protected static final Log LOGGER = LogFactory.getLog(DialogFinisher.class);

    protected final Context context;
    protected final Activity parentActivity;
    protected final FeedbackView feedbackView;
    protected final ActionMode actionMode;
    protected final ContextThemeWrapper themeWrapper;
    protected Dialog dialog;

    public DialogFinisher(Context context, Activity parentActivity,
                          FeedbackView feedbackView, ActionMode actionMode) {
        this.context = context;
        this.parentActivity = parentActivity;
        this.feedbackView = feedbackView;
        this.actionMode = actionMode;

        // Every view inflated through themeWrapper gets the Holo dialog theme.
        themeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
    }

    /**
     * Avisa a la vista de que comienza una carga.
     *
     * @param msg Mensaje de carga
     */
    public void showLoading(String msg) {
        if (feedbackView != null) {
            feedbackView.showProgress();
        }
    }

    /**
     * Oculta el mensaje de carga. Por defecto no hace nada.
     */
    public void hideLoading() {}

    /**
     * Refresca la vista, cancela los mensajes de carga y cierra la ventana
     */
    public void close() {
        // Each step is skipped when its object is null, so close works with null constructor
        // arguments and before any dialog exists.
        if (parentActivity != null) {
            parentActivity.invalidateOptionsMenu();
        }
        if (feedbackView != null) {
            feedbackView.refresh();
            feedbackView.hideProgress();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
