/*
 * Runs one AsyncTask2 in the background for an EntityEditFinisher and applies its result on the UI
 * thread, with the branch chosen by mode. Mode 0 handles a save: it shows success or error, calls
 * hideLoading, and on success closes the owner and finishes any action mode. Other modes handle a
 * load. The first result becomes the owner's entity and its data and layout are prepared. If
 * nothing is found, the owner closes with an error message.
 */
package app.edit;

import android.os.AsyncTask;
import android.widget.Toast;

import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.finisher.RenraNexFinisher;

import java.util.List;

public final class EntityTask extends AsyncTask {

	public final int mode;
	public final EntityEditFinisher owner;

	public EntityTask(EntityEditFinisher owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onPreExecute() {
		// Both branches only call the superclass, so mode has no effect here.
		switch(mode) {
		   case 0: {
			super.onPreExecute();
			break;
		}
		   default: {
			super.onPreExecute();
			break;
		}
		}
	}

	@Override
	public final Object doInBackground(Object[] arguments) {
		switch(mode) {
		   case 0: {
			// Only the first array element runs. A null task, or a thrown exception (which is
			// logged), gives null. The save branch counts null as failure and the load branch
			// counts it as nothing found.
			AsyncTask2<?, Boolean> task = ((AsyncTask2[])arguments)[0];
			Boolean res = null;
			if (task != null) {
				try {
					res = task.run();
				} catch (Exception e) {
					RenraNexFinisher.log.error("Error al ejecutar operación",  e);
				}
			}
			return res;
		}
		   default: {
			AsyncTask2<?, List> task = ((AsyncTask2[])arguments)[0];
			List res = null;
			if (task != null) {
				try {
					res = task.run();
				} catch (Exception e) {
					RenraNexFinisher.log.error("Error al ejecutar operación",  e);
				}
			}
			return res;
		}
		}
	}

	@Override
	public final void onPostExecute(Object argument) {
		switch(mode) {
		   case 0: {
			Boolean success = (Boolean)argument;
			if (success == null) {
				success = false;
			}
			try {
				String msg = EntityEditFinisher.getContext(owner).getResources().getString(R.string.error_save);
				if (success) {
					msg = EntityEditFinisher.getContextSecondary(owner).getResources().getString(R.string.succesfully_save);
				}
				Toast.makeText(EntityEditFinisher.getHostContext(owner), msg, Toast.LENGTH_SHORT).show();
				owner.hideLoading();
				if (success) {
    				owner.close();
    				// The action mode is finished only when one is present; a null one is skipped.
    				if (EntityEditFinisher.getActionMode(owner) != null) {
						EntityEditFinisher.getActionModeSecondary(owner).finish();
    				}
				}

			} catch (Exception e) {
				RenraNexFinisher.log.error("Error en onPostExecute",  e);
			}
			break;
		}
		   default: {
			List results = (List)argument;
			try {
				if (results != null && results.size() > 0) {
					// Only the first match is kept; any further results are ignored.
					EntityEditFinisher.setEntity(owner, (Entity)results.get(0));
					owner.loadEntityData();
					owner.prepareLayout();
                    owner.hideLoading();
                    if (EntityEditFinisher.getDialog(owner) != null) {
                    	// Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog
                    	// window take focus and work with the soft keyboard, so the loaded fields
                    	// can be typed into.
                    	EntityEditFinisher.getDialogSecondary(owner).getWindow().clearFlags(
                    		android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
				} else {
					String msg = EntityEditFinisher.getContextFourth(owner).getResources().getString(R.string.error_load);
					Toast.makeText(EntityEditFinisher.getContextThird(owner), msg, Toast.LENGTH_SHORT).show();
					owner.close();
				}
			} catch (Exception e) {
				RenraNexFinisher.log.error("Error en onPostExecute",  e);
			}
			break;
		}
		}
	}
}
