/*
 * When an import finishes with errors, casts the first error entry to Feature and inserts it
 * through a FeatureInsertTask run by ModeTask in mode 9. Null stats or an empty errors list leave
 * it idle.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import app.finisher.ImportStats;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureInsertTask;

import es.vellanor.ita.crtcyl.core.model.Feature;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureSaveFinisher extends ActivityFinisherBase {
	public static final Log log = LogFactory.getLog(FeatureSaveFinisher.class);

	public FeatureSaveFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	@Override
	public final void doFinish(ImportStats stats) {
		if(stats != null && stats.errors != null && stats.errors.size() != 0){
			try {
				// Later entries are ignored. A non-Feature entry throws ClassCastException, which
				// is caught and logged.
				Feature feature=(Feature)stats.errors.get(0);
				AsyncTask2 task = new FeatureInsertTask(context);
				task.input = feature;
				new ModeTask(this, 9).execute(new AsyncTask2[]{task});
			} catch (Exception e) {
				log.error("Error al finalizar la edición",  e);
			}
		}
	}
}
