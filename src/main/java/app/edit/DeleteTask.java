/*
 * Runs one AsyncTask2 off the UI thread for a list finisher and reports its Boolean result on the
 * UI thread. Mode 0 shows a success or failure message and, on success, closes the owner and
 * finishes its action mode. Any other mode only shows the picture-deletion error, and only on
 * failure.
 */
package app.edit;

import android.os.AsyncTask;
import android.widget.Toast;

import app.op.AsyncTask2;

import es.vellanor.ita.crtdrd.R;

public final class DeleteTask extends AsyncTask {

	public final int mode;
	public final ListFinisherBase owner;

	public DeleteTask(ListFinisherBase owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onPreExecute() {
		// Both branches only call the superclass, so mode has no effect before execution.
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
			// Only the first array element runs. A null task, or one that throws (the exception is
			// logged), gives null.
			AsyncTask2<?, Boolean> task = ((AsyncTask2[])arguments)[0];
			Boolean res = null;
			if (task != null) {
				try {
					res = task.run();
				} catch (Exception e) {
					ListFinisherBase.log.error("Error al ejecutar operación",  e);
				}
			}
			return res;
		}
		   default: {
			AsyncTask2<?, Boolean> task = ((AsyncTask2[])arguments)[0];
			Boolean res = null;
			if (task != null) {
				try {
					res = task.run();
				} catch (Exception e) {
					ListFinisherBase.log.error("Error al ejecutar operación",  e);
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
			// Null is counted as failure, so an exception in doInBackground ends with the
			// error_delete message.
			if (success == null) {
				success = false;
			}
			try {
				String msg = ListFinisherBase.getContext(owner).getResources().getString(R.string.error_delete);
				if (success) {
					msg = ListFinisherBase.getContextSecondary(owner).getResources().getString(R.string.successfully_delete);
				}
				Toast.makeText(ListFinisherBase.getHostContext(owner), msg, Toast.LENGTH_SHORT).show();
				
				if (success) {
    				owner.close();
    				ListFinisherBase.getActionMode(owner).finish();
				}

			} catch (Exception e) {
				owner.log.error("Error en onPostExecute",  e);
			}
			break;
		}
		   default: {
			Boolean success = (Boolean)argument;
			if (success == null) {
				success = false;
			}
			try {
				if (!success) {
					Toast.makeText(ListFinisherBase.getContextThird(owner), ListFinisherBase.getContextFourth(owner).getResources().getString(R.string.error_deletingpicture), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				owner.log.error("Error en onPostExecute",  e);
			}
			break;
		}
		}
	}
}
