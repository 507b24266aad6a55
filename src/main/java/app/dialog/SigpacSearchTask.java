/*
 * Runs one AsyncTask2 off the main thread and reports its list result on the SigpacSearchDialog.
 * Before running, it posts a VisibilityRunnable to show the loading layout; afterwards, it posts
 * one to hide it. On a non-empty result it then posts a StepRunnable with a mode-specific code and
 * the list; otherwise it shows a mode-specific empty-result toast.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import es.vellanor.ita.crtdrd.R;

import app.op.AsyncTask2;

import java.util.List;

/**
 * AsyncTask for executing SIGPAC search operations in background.
 * Uses AsyncTask2 to perform the actual search and return the result.
 * The mode selects the search: 0 parcels, 1 polygons, 2 enclosures.
 */
@SuppressLint("StaticFieldLeak")
public final class SigpacSearchTask extends AsyncTask<AsyncTask2, Object, List> {
	
	/**
	 * Not final, but only the constructors assign it.
	 */
	public int mode;
	public final SigpacSearchDialog owner;
	
	public SigpacSearchTask(SigpacSearchDialog owner) {
		// Defaults to mode 0.
		this(owner, 0);
	}
	
	public SigpacSearchTask(SigpacSearchDialog owner, int mode) {
		super();
		this.mode = mode;
		this.owner = owner;
	}
	
	/**
	 * Overload resolution picks the mode: a FragmentHelpers argument gives 2, and any other non-int
	 * argument gives 1.
	 */
	public SigpacSearchTask(SigpacSearchDialog owner, FragmentHelpers utils) {
		this(owner, 2);
	}
	
	/**
	 * The tag is not stored; only the choice of overload matters.
	 */
	public SigpacSearchTask(SigpacSearchDialog owner, Object tag) {
		this(owner, 1);
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		switch (mode) {
			case 0:
				// All three branches post the same show step through a main-looper Handler.
				new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 0));
				break;
			case 1:
				new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 0));
				break;
			default:
				new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 0));
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List doInBackground(AsyncTask2... operations) {
		List<?> list = null;
		// Only the first operation is run, so the task must be started with at least one argument.
		AsyncTask2<?, ?> operation = operations[0];
		if (operation != null) {
			try {
				// An exception from run is logged and null is returned, which onPostExecute treats
				// like an empty result, so the user sees the no-results toast.
				list = (List<?>) operation.run();
			} catch (Exception e) {
				SigpacSearchDialog.LOG.error("Error al ejecutar la operación", e);
			}
		}
		return list;
	}
	
	@Override
	public void onPostExecute(List list) {
		switch (mode) {
			case 0:
				try {
					// Hiding is posted before the result step, so the loading layout goes away
					// whether results came back or not.
					new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 1));
					if (list != null && list.size() > 0) {
						// Parcel mode hands the list on with code 8; the other modes use 9 and 10.
						new Handler(Looper.getMainLooper()).post(new androidx.appcompat.widget.StepRunnable(8, this, list));
					} else {
						Context context = owner.context;
						Toast.makeText(context,
								context.getString(R.string.sigpacsearch_noparcelas),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					SigpacSearchDialog.LOG.error("Error en onPostExecute", e);
				}
				break;
			case 1:
				try {
					new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 1));
					if (list != null && list.size() > 0) {
						new Handler(Looper.getMainLooper()).post(new androidx.appcompat.widget.StepRunnable(9, this, list));
					} else {
						Context context = owner.context;
						Toast.makeText(context,
								context.getString(R.string.sigpacsearch_nopoligonos),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					SigpacSearchDialog.LOG.error("Error en onPostExecute", e);
				}
				break;
			default:
				try {
					new Handler(Looper.getMainLooper()).post(new VisibilityRunnable(this, 1));
					if (list != null && list.size() > 0) {
						new Handler(Looper.getMainLooper()).post(new androidx.appcompat.widget.StepRunnable(10, this, list));
					} else {
						Context context = owner.context;
						Toast.makeText(context,
								context.getString(R.string.sigpacsearch_norecintos),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					SigpacSearchDialog.LOG.error("Error en onPostExecute", e);
				}
				break;
		}
	}
}
