/*
 * Confirmation dialog for deleting every entity of a vectorial layer. It shows the question
 * followed by the layer's name, and it sends accept and cancel to DeleteAllLayersListener with
 * modes 0 and 1. It opens with the loading area hidden and both buttons usable.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feedback.FeedbackView;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeleteAllEntitiesDialog extends Dialog {

	public static final Log LOG = LogFactory
			.getLog(DeleteAllEntitiesDialog.class);

	public final Context context;

	public final FeedbackView feedbackView;

	/**
	 * Kept as the general Layer type, although the constructor accepts only a VectorialLayer.
	 */
	public final Layer layer;

	public final Button acceptButton;
	public final Button cancelButton;

	public final LinearLayout loadingLayout;

	public DeleteAllEntitiesDialog(Context context, FeedbackView helper,
			VectorialLayer layer) {
		super(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Dialog));
		this.setTitle(context.getString(R.string.delete));
		this.setContentView(R.layout.deleteallentities_dialog);

		this.context = context;

		this.feedbackView = helper;
		this.layer = layer;

		TextView messageText = this
				.findViewById(R.id.dialog_deleteallentities_message);
		this.loadingLayout = this
				.findViewById(R.id.dialog_deleteallentities_loading);
		this.acceptButton = this
				.findViewById(R.id.dialog_deleteallentities_accept);
		this.cancelButton = this
				.findViewById(R.id.dialog_deleteallentities_cancel);

		// With a null layer the message view keeps the text from its layout, since there is no
		// name to append.
		if (layer != null) {
			String message = context.getString(R.string.deleteallentities_question)+" "+layer.getName();
			messageText.setText(message);
		}

		acceptButton.setOnClickListener(new DeleteAllLayersListener(this, 0));
		cancelButton.setOnClickListener(new DeleteAllLayersListener(this, 1));

		// Enabled, clickable buttons and a hidden loading area are the state shown when the dialog
		// opens.
		acceptButton.setEnabled(true);
		acceptButton.setClickable(true);
		cancelButton.setEnabled(true);
		cancelButton.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
	}
}
