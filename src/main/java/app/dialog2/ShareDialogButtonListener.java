/*
 * Handles the ShareDialog's buttons. Action 0 asks for confirmation before sharing, and any other
 * action closes the dialog.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import es.vellanor.ita.crtdrd.R;

public final class ShareDialogButtonListener implements View.OnClickListener {

	public final ShareDialog dialog;
	public final int action;

	public ShareDialogButtonListener(ShareDialog d, int action) {
		this.action = action;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		int a = action;
		ShareDialog d2 = dialog;
		switch (a) {
		case 0:
			// Throws NullPointerException here if the listener was built without a dialog.
			d2.getClass();
			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(d2.activity,
					android.R.style.Theme_Holo_Dialog));
			// A positive answer builds ShareConfirmListener with action 1, which exports. A
			// negative answer uses action 0, which does nothing, so the share dialog stays open.
			final AlertDialog alert = builder.setMessage(R.string.sharetable_question)
					.setPositiveButton(R.string.accept,new ShareConfirmListener(d2,1))
					.setNegativeButton(R.string.cancel,new ShareConfirmListener(d2,0)).create();
			alert.show();
			break;
		default:
			d2.dismiss();
			break;
		}
	}
}
