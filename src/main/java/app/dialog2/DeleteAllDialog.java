/*
 * Builds the confirmation dialog for deleting every entity of one table. Its accept and cancel
 * buttons are wired to DeleteAllButtonListener with action codes 0 and 1. That listener reads the
 * table and context fields, so both are set before the listeners are attached.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeleteAllDialog extends Dialog {
	public static final Log log = LogFactory.getLog(DeleteAllDialog.class);
	public final Table table;
	public final Context context;
	public final Button acceptButton;
	public final Button cancelButton;
	public final LinearLayout loadingView;
	public final FeedbackView owner;

	public DeleteAllDialog(final Context context, FeedbackView owner, Table table){
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

		// Establecemos titulo de la ventana.
		this.setTitle(context.getString(R.string.delete));
		
		// Create the dialog
		this.setContentView(R.layout.deleteallentities_dialog);
		this.context = context;
		this.owner = owner;
		this.table = table;
		
		// Views are looked up only after setContentView, because before that call the dialog has
		// no views to find.
		TextView message = (TextView) this.findViewById(R.id.dialog_deleteallentities_message);
		loadingView = (LinearLayout) findViewById(R.id.dialog_deleteallentities_loading);
		acceptButton = (Button) findViewById(R.id.dialog_deleteallentities_accept);
		cancelButton = (Button) findViewById(R.id.dialog_deleteallentities_cancel);
		// With a null table the message keeps the layout's own text, and accepting then shows an
		// error toast instead of running a task.
		if(table!=null){
			message.setText(context.getString(R.string.deleteallentities_question)+" "+table.getName());
		}

		acceptButton.setOnClickListener(new DeleteAllButtonListener(this,0));
		cancelButton.setOnClickListener(new DeleteAllButtonListener(this,1));

		// The dialog starts idle: both buttons usable and the loading row hidden.
		acceptButton.setEnabled(true);
		acceptButton.setClickable(true);
		cancelButton.setEnabled(true);
		cancelButton.setClickable(true);
		loadingView.setVisibility(View.GONE);
	}
}
