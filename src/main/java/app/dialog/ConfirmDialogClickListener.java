/*
 * Reacts to a button of a confirmation dialog belonging to an AddSqliteLayerDialog, with the
 * outcome fixed by the action code given at construction: close the owner, cancel with a toast and
 * close it, or start loading data.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import es.vellanor.ita.crtdrd.R;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	
	// 0: cerrar, 1: cancelar la operación, 2: cargar los datos
	public final int action;
	public final AddSqliteLayerDialog owner;
	
	public ConfirmDialogClickListener(AddSqliteLayerDialog owner, int action) {
		this.action=action;
		this.owner=owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		switch (action) {
		case 0:
			owner.hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			owner.dismiss();
			return;
		case 1:
			dialog.cancel();
			FragmentHelpers.showStringToastForHost(owner.hostActivity,R.string.canceloperation, owner.hostActivity, Toast.LENGTH_SHORT);
			owner.hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			owner.dismiss();
			return;
		case 2:
			// Loading leaves the owner open and its orientation untouched, unlike cases 0 and 1.
			new DataLoadTask(owner, 0).execute(1);
			dialog.cancel();
			return;
		default:
			return;
		}
	}
	
}
