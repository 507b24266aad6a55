/*
 * Builds a themed dialog asking to sanitize one vectorial layer, naming it in the message, and
 * wires accept and cancel to SanitizeClickListener with actions 0 and 1; each listener receives
 * this dialog and can reach its public fields.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.feedback.FeedbackView;

/**
 * Diálogo para realizar el sanitize a una capa.
 */
public final class SanitizeDialog extends Dialog {
	public static final Log LOG = LogFactory.getLog(SanitizeDialog.class);
	
	public final Context context;
	public final FeedbackView feedbackView;
	public final Layer layer;
	public final LinearLayout loadingView;
	public final Button acceptButton;
	public final Button cancelButton;
		
	public SanitizeDialog(final Context context, final FeedbackView feedbackView, final VectorialLayer layer) {
		// Wrapping the context applies the Holo dialog theme; setContentView must run before the
		// findViewById calls below.
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		setTitle(context.getString(R.string.sanitize));
		setContentView(R.layout.sanitizeallentities_dialog);
		this.context=context;
		this.feedbackView = feedbackView;
		this.layer = layer;

		final TextView messageView = (TextView) this.findViewById(R.id.dialog_sanitizeallentities_message);
		loadingView = (LinearLayout) this.findViewById(R.id.dialog_sanitizeallentities_loading);
		acceptButton = (Button) this.findViewById(R.id.dialog_sanitizeallentities_accept);
		cancelButton = (Button) this.findViewById(R.id.dialog_sanitizeallentities_cancel);
		
		// With a null layer the message text from the layout is kept.
		if(layer!=null) {
			final String s1 = context.getString(R.string.sanitizelayer);
			final String message = s1 + " " + layer.getName();
			messageView.setText(message);			
		}
		acceptButton.setOnClickListener(new SanitizeClickListener(SanitizeDialog.this,0));
		cancelButton.setOnClickListener(new SanitizeClickListener(SanitizeDialog.this,1));
		acceptButton.setEnabled(true);
		acceptButton.setClickable(true);
		cancelButton.setEnabled(true);
		cancelButton.setClickable(true);
		// Starts idle: both buttons usable and the loading view hidden.
		loadingView.setVisibility(View.GONE);
	}

}
