/*
 * Shares a table in two AsyncTask passes, told apart by mode. Mode 0 runs the given operation in
 * the background to get a list of entities. On the UI thread it then turns them into features and
 * starts a second ShareTask in mode 1 with an ExportOperation that writes a CSV file. Mode 1 runs
 * that export to get a content Uri and opens the system share chooser. The dialog's controls are
 * disabled when mode 0 starts and are given back when the work ends, whether by success, empty
 * data or error.
 */
package app.dialog2;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import app.dao.DaoFactory;

import app.export.ExportOperation;
import app.export.ExportParams;
import app.op.AsyncTask2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ShareTask extends AsyncTask{
	public final ShareDialog dialog;
	/**
	 * 0 queries the rows and any other value exports and shares. The one-argument constructor uses
	 * 0.
	 */
	public int mode = 0;

	public ShareTask(ShareDialog shareLayerDialog) {
		this(shareLayerDialog, 0);
	}

	public ShareTask(ShareDialog shareLayerDialog, int mode) {
		super();
		this.mode = mode;
		this.dialog = shareLayerDialog;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		Object result = null;
		switch (this.mode) {
		case 0:
			// Process the task
			AsyncTask2 oper = ((AsyncTask2[]) params)[0];
			List entities = null;
			if (oper != null) {
				try {
					entities = (List) oper.run();
					result = entities;
				} catch (Exception e) {
					ShareDialog.log.error("Error al ejecutar la operación", e);
					// The exception becomes the result so onPostExecute can report it. With a null
					// operation the result stays null.
					result = e;
				}
			}
			break;
		
		default:
			// Process the task
			AsyncTask2 shareOper = ((AsyncTask2[]) params)[0];
			Uri contentUri = null;
			if (shareOper != null) {
				try {
					contentUri = (Uri) shareOper.run();
					result = contentUri;
				} catch (Exception e) {
					ShareDialog.log.error("Error al ejecutar la operación", e);
				}
			}
			break;
		}
		return result;
	}

	@Override
	public final void onPostExecute(Object result) {
		int m = mode;
		ShareDialog d = dialog;
		switch (m) {
		case 0:
			// The task has finished.
			try {
				// A failed row query reaches the catch below through this cast.
				List entities = (List) result;
				// A null list and an empty list both end with the no-data toast and re-enabled
				// controls.
				if (entities != null && entities.size() > 0) {
					Table table = dialog.table;
					// The rows go to a CSV file under temp, written by the project's CSV exporter
					// (as features without geometry), whose content Uri mode 1 shares.
					List features = new ArrayList();
					for (Object entity : entities) {
						Feature feature = new Feature(((Entity) entity).getId());
						feature.setData(((Entity) entity).getData());
						features.add(feature);
					}
					ExportParams params = new ExportParams();
					params.columns = DaoFactory.getInstance(dialog.activity).getTableDAO(table, null).getSqliteFields(table);
					params.rows = features;
					params.format = "CSV";
					// The name is the table id, an underscore and the current time as
					// yyyyMMddHHmmss, so two exports of one table within the same second get the
					// same name.
					params.filePath = FileUtils2.buildFilePath(table.getId() + "_"
							+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".csv", "temp");
					ExportOperation export = new ExportOperation(d.activity, d.activity.symbologyFactory);
					export.input = params;
					// Controls stay disabled here, because mode 1's onPreExecute leaves them alone
					// and its onPostExecute re-enables them.
					new ShareTask(d, 1).execute(new AsyncTask2[]{export});
				} else {
					d.enableControls();
					Toast.makeText(d.activity, d.activity.getString(R.string.nodata_share),Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				ShareDialog.log.error("Error en onPostExecute", e);
				d.enableControls();
				Toast.makeText(d.activity, d.activity.getString(R.string.error_share),Toast.LENGTH_SHORT).show();
			}
			break;
		
		default:
			// The task has finished.
			Uri contentUri = (Uri) result;
			try {
				// Controls are given back first, so they recover even if starting the chooser
				// fails.
				d.enableControls();
				DefaultAlphaActivity activity = d.activity;
				try {
					if (contentUri != null) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
						activity.startActivity(Intent.createChooser(shareIntent,activity.getString(R.string.sendData)+" "+activity.getString(R.string.of)+" "+d.table.getName()));
						// The dialog closes only once the chooser has started. On a null Uri it
						// stays open and shows the error toast.
						d.dismiss();
					} else {
						Toast.makeText(activity, activity.getString(R.string.error_share),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					ShareDialog.log.error("Error en onPostExecute", e);
				}
			} catch (Exception e) {
				ShareDialog.log.error("Error en onPostExecute", e);
			}
			break;
		}
	}

	@Override
	public final void onPreExecute() {
		int m = mode;
		ShareDialog d = dialog;
		switch (m) {
		case 0:
			// Only mode 0 touches the controls, since it is the pass started from the user's
			// confirmation.
			super.onPreExecute();
			d.formatSpinner.setEnabled(false);
			View acceptButton = d.acceptButton;
			acceptButton.setEnabled(false);
			acceptButton.setClickable(false);
			View cancelButton = d.cancelButton;
			cancelButton.setEnabled(false);
			cancelButton.setClickable(false);
			d.loadingView.setVisibility(View.VISIBLE);
			break;
		
		default:
			super.onPreExecute();
			break;
		}
	}
}
