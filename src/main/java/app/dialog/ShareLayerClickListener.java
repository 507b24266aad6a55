/*
 * Handles the share dialog's buttons. Action 0 asks for confirmation in a Holo-themed alert whose
 * accept and cancel buttons get ExportClickListener codes 1 and 0. Any other action dismisses the
 * share dialog directly.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import es.vellanor.ita.crtdrd.R;

public final class ShareLayerClickListener implements View.OnClickListener {

	public final ShareDialog dialog;
	public final int action;

	public ShareLayerClickListener(ShareDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (this.action) {
		case 0:
			// CONFIRMATION DIALOG BOX
			new AlertDialog.Builder(new ContextThemeWrapper(dialog.activity,
					android.R.style.Theme_Holo_Dialog))
					.setMessage(R.string.sharelayer_question)
					.setPositiveButton(R.string.accept,
							new ExportClickListener(dialog, 1))
					.setNegativeButton(R.string.cancel,
							new ExportClickListener(dialog, 0)).create().show();
			return;
		default:
			dialog.dismiss();
			return;
		}
	}
}
