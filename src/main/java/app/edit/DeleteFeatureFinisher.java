/*
 * Asks the user to confirm deletion of the features passed in as not found, then starts the
 * deletion in the background. doFinish keeps those features in items and shows a dialog whose
 * layout holds a pictures check box. runDelete later reads that box: when it is ticked, it
 * launches a photo deletion task, then it always launches a feature deletion task, and both are
 * fed the same items list.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.finisher.ImportStats;
import app.op.AsyncTask2;
import app.task2.FeatureDeleteTask;
import app.task2.PhotoDeleteTask;

import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeleteFeatureFinisher extends ListFinisherBase
{
	public static final Log log = LogFactory.getLog(DeleteFeatureFinisher.class);

	public DeleteFeatureFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	/**
	 * Assigned in doFinish from the inflated dialog layout; runDelete reads it, so doFinish must
	 * have built the dialog first or this field is still null.
	 */
	public CheckBox picturesCheckBox;
	
	@Override
	public final void doFinish(ImportStats importStats) 
	{
		// Null stats or an empty not-found list shows no dialog and leaves items with its previous
		// value.
		if(importStats != null && importStats.notFound != null && importStats.notFound.size() != 0)
		{
			this.items = importStats.notFound;
			
			try
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
				final LayoutInflater inflater = parentActivity.getLayoutInflater();
				final View view = inflater.inflate(R.layout.deletefeature_dialog, null);
				picturesCheckBox = (CheckBox)view.findViewById(R.id.deletefeature_picturescheck);
				builder.setView(view);
				
				builder.setPositiveButton(R.string.accept, new ButtonClickListener(this, 1));
				builder.setNegativeButton(R.string.cancel, new ButtonClickListener(this, 0));
				this.dialog = builder.create();
				this.dialog.show();
			}
			catch(Exception e)
			{
				log.error("Error al finalizar la edición", e);
			}
		}
	}

	public final void runDelete()
	{
		if(picturesCheckBox.isChecked())
		{
			final AsyncTask2 deletePictures = new PhotoDeleteTask(context);
			deletePictures.input = this.items;
			new DeleteTask(this, 1).execute(new AsyncTask2[]{deletePictures});
		}
		// Feature deletion starts whether or not photos are removed; the photo task, when present,
		// is launched first, but this method does not wait for it.
		final AsyncTask2 deleteFeatures = new FeatureDeleteTask(context);
		deleteFeatures.input = this.items;
		new DeleteTask(this, 0).execute(new AsyncTask2[]{deleteFeatures});
	}
}
