/*
 * Dialog button listener for a ServiceEditDialog. Action 0 leaves everything as it is; any other
 * action restores sensor-driven screen rotation on the dialog's activity and then dismisses the
 * dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	public final ServiceEditDialog dialog;
	public final int action;

	public DismissClickListener(final ServiceEditDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (this.action) {
		case 0:
			return;
		default:
			ServiceEditDialog def = this.dialog;
			def.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			def.dismiss();
		}
	}
}
