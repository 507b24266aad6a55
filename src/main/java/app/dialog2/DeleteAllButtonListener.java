/*
 * Handles the two buttons of DeleteAllDialog, chosen by the action code. Code 0 hands the dialog's
 * table to a TableOperationTask, which is run through a ModeTask bound to the dialog. Any other
 * code closes the dialog.
 */
package app.dialog2;

import app.dialog.FragmentHelpers;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.op.TableOperationTask;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;

public final class DeleteAllButtonListener implements View.OnClickListener {
	public final DeleteAllDialog dialog;
	public final int action;

	public DeleteAllButtonListener(DeleteAllDialog d, int action) {
		this.action = action;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		int a = action;
		DeleteAllDialog d = dialog;
		switch (a) {
		// Accept button. With no table there is nothing to run, so an error toast is shown and the
		// dialog stays open.
		case 0:
			Context context = dialog.context;
			Table table = dialog.table;
			if(table!=null){
				TableOperationTask tableOperationTask = new TableOperationTask(context);
				tableOperationTask.input = table;
				new ModeTask(d).execute(new AsyncTask2[]{tableOperationTask});
			}else{
				FragmentHelpers.showStringToast(context, R.string.error_deleteall, context, Toast.LENGTH_SHORT);
			}
			break;
		default:
			d.dismiss();
			break;
		}
	}
}
