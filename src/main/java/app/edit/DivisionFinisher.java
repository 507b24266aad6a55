/*
 * Finishes a division edit by swapping the original features for their pieces in one background
 * replace. doFinish checks the size restriction of the first feature's layer and shows a
 * title-only loading dialog. It then passes a FeatureChanges object to a FeatureReplaceTask run
 * through ModeTask with code 12. The not-found list is what gets deleted and the errors list is
 * what gets inserted.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import app.finisher.ImportStats;
import app.geom.FeatureUtils;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureChanges;
import app.task2.FeatureReplaceTask;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.RangeExtended;
import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DivisionFinisher extends DialogFinisherBase
{
	public static final Log log = LogFactory.getLog(DivisionFinisher.class);

	public DivisionFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	
	@Override
	public final void doFinish(ImportStats importStats) 
	{
		if(importStats != null && importStats.notFound != null && importStats.notFound.size() != 0)
		{	
			// The limit is taken from the first feature's layer alone and is handed, together with
			// the whole stats object, to the restriction check.
			final RangeExtended maxAreaM2 = ((Feature) importStats.notFound.get(0)).getLayer().getGeometrySizeRestriction();
			if(FeatureUtils.checkAreaRestriction(importStats, maxAreaM2, context) == false)
			{
				// When the check fails, no dialog is shown and no task starts.
				return;
			}

			try
			{
				final LayoutInflater inflater = LayoutInflater.from(themeWrapper);
				final View progressView = inflater.inflate(R.layout.loading_dialog, null); 
				final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
				builder.setView(progressView);
				builder.setTitle(context.getString(R.string.division));
				
				// This dialog has no buttons of its own; it only shows the loading layout under
				// the division title.
				this.dialog = builder.create();
				this.dialog.show();

				final FeatureChanges featureChanges = new FeatureChanges();
				// Pieces produced by the division arrive in errors and the originals in notFound,
				// so one task both inserts the pieces and deletes the originals.
				featureChanges.toInsert = importStats.errors;
				featureChanges.toDelete = importStats.notFound;

				final AsyncTask2 replaceTask = new FeatureReplaceTask(context);
				replaceTask.input = featureChanges;
				
				new ModeTask(this, 12).execute(new AsyncTask2[]{replaceTask});
			}
			catch(Exception e)
			{
				log.error("Error al finalizar la edici\u00ef\u00bf\u00bdn", e);
			}
		}
	}
}
