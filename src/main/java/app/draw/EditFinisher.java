/*
 * Finishes an edit: when the result carries errors, the first error entry, taken as a Feature,
 * goes into a FeatureInsertTask that is run through a ModeTask with code 18. Unlike the create
 * path, an exception thrown while building or starting the task is logged and not propagated.
 */
package app.draw;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import app.edit.FeatureLoadFinisher;

import es.vellanor.ita.crtcyl.core.model.Feature;

import app.finisher.ImportStats;
import app.listeners.ModeTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.op.AsyncTask2;
import app.task2.FeatureInsertTask;

public final class EditFinisher extends FinisherBase
{

  public static final Log LOG = LogFactory.getLog(FeatureLoadFinisher.class);

  public EditFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode)
  {
    super(context, activity, feedbackView, actionMode);
  }

  @Override
  public void doFinish(final ImportStats resutl)
  {
    // A null result, a null errors list or an empty list skips all work.
    if (resutl != null && resutl.errors != null && resutl.errors.size() != 0)
    {
      try
      {
        Feature featureError = (Feature) resutl.errors.get(0);
        AsyncTask2 featureInsertTask = new FeatureInsertTask(context);
        featureInsertTask.input = featureError;
        ModeTask db3 = new ModeTask(this, 18);
        db3.execute(new AsyncTask2[]{featureInsertTask});
      }
      catch (Exception e)
      {
        // Only exceptions thrown within this block reach this handler, for example a
        // ClassCastException when the first error entry is not a Feature.
        LOG.error("Error al finalizar la edici\u00f3n", e);
      }
    }
  }
}
