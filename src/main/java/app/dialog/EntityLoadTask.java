/*
 * Runs one of two background operations for a LayerFilterLoader: mode 0 computes an entity count,
 * and any other mode fetches rows. Each run takes one AsyncTask2 from the first argument slot and
 * runs it off the UI thread. onPostExecute then either stores counts in the loader's minRows and
 * maxRows and retitles the EntityListDialog, or merges rows into loader.rows. Row loads also mark
 * the loader as loading before they start, and they start a count when hasMore is set.
 */
package app.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;

import java.util.List;

import app.op.AsyncTask2;

public final class EntityLoadTask extends AsyncTask{

	/**
	 * Cargador relacionado.
	 */
	public final LayerFilterLoader loader;
	public int mode;
	
	public EntityLoadTask(final LayerFilterLoader loader){
		this(loader, 0);
	}
	
	public EntityLoadTask(final LayerFilterLoader loader, int mode){
		this.mode = mode;
		this.loader = loader;
	}
	
	/**
	 * The Object argument only selects this overload, which always yields a row-loading task (mode
	 * 1).
	 */
	public EntityLoadTask(final LayerFilterLoader loader, Object none){
		this(loader, 1);
	}
	
	@Override
	public Object doInBackground(final Object... arg0) {
		switch(this.mode){
			// A null operation or a thrown exception yields null, which onPostExecute treats like
			// a zero count.
			case 0:
				AsyncTask2 operation = ((AsyncTask2[]) arg0)[0];
				Integer result = null;
				if (operation != null){
					try {
						result = (Integer) operation.run();
					} catch (final Exception e) {
						LayerFilterLoader.LOG.error("Error al ejecutar operación", e);
					}
				}
				return result;
		}
		
		AsyncTask2 operation = ((AsyncTask2[]) arg0)[0];
		List result = null;
		if (operation != null){
			try {
				result = (List) operation.run();
			} catch (final Exception e) {
				LayerFilterLoader.LOG.error("Error al ejecutar la operación", e);
			}
		}
		return result;
	}
		
	@Override
	public void onPostExecute(final Object arg0){
		switch(this.mode){
			case 0:
				Integer count = (Integer) arg0;
				boolean b = false;
				// The first count stored becomes minRows and each later one becomes maxRows; a
				// null or zero count marks the result as empty for onLoadResult.
				if (this.loader.minRows == null)
					this.loader.minRows = count;
				else
					this.loader.maxRows = count;
				if (count == null || count == 0)
					b = true;
				Integer minCount = this.loader.minRows;
				Integer maxCount = this.loader.maxRows;
				EntityListDialog view = (EntityListDialog) this.loader.view;
				Context context = view.context;
				String str2 = context.getString(R.string.entities);
				Table table = view.layer;
				if (table.getName() != null) str2 = table.getName();
				// With only minRows, the title is the name followed by minRows and the
				// entities_lowercase string in brackets. Once maxRows exists, it shows maxRows,
				// the of string, then minRows: with minRows 120 and then maxRows 15, the brackets
				// hold 15, of, 120.
				if (minCount != null) {
					if (maxCount == null) {
						str2 = str2 + " (" + minCount + " " + context.getString(R.string.entities_lowercase) + ")";
					} else {
						str2 = str2 + " (" + maxCount + " " + context.getResources().getString(R.string.of) + " " + minCount + " " + context.getString(R.string.entities_lowercase) + ")";
					}
					view.setTitle(str2);
				}
				LayerFilterLoader.onLoadResult(this.loader, b);
				return;
		}
			
		final List result = (List) arg0;
		try{
				
			// While `hasMore` is set, a count starts and the rows are replaced, by none when the
			// result is empty. Otherwise rows are appended and the result is reported.
			if(this.loader.hasMore)
				LayerFilterLoader.runCount(this.loader);
				
			boolean flag2 = false;
				
			if(result == null || result.isEmpty())
				flag2 = true;
				
			List registries = this.loader.rows;
				
			if(this.loader.hasMore)
				registries.clear();
			if(!flag2){
			    registries.addAll(result);
			}
				
			if(!this.loader.hasMore)
				LayerFilterLoader.onLoadResult(this.loader, registries.size() == 0);
			}catch(final Exception e){
				LayerFilterLoader.LOG.error("Error en onPostExecute", e);
			}
	}
	
	@Override
	public void onPreExecute(){
		// Count tasks leave the loading indicator alone; only row loads set loader.loading and
		// show the loading text.
		switch(this.mode){
			case 0:
				super.onPreExecute();
				return;
		}
		super.onPreExecute();
		this.loader.loading = true;
		EntityListDialog view = (EntityListDialog) this.loader.view;
		TextView loadingLayout = view.loadingLayout;
		loadingLayout.setVisibility(TextView.VISIBLE);
		loadingLayout.setText(view.context.getString(R.string.loadingsuspensionpoints));
	}
}
