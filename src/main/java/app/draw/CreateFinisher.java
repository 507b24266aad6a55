/*
 * Finishes a create action: when the import result reports unmatched features, the first one goes
 * into an UpdateFeatureCommand, which is run through a ModeTask bound to this finisher with code
 * 19. The static accessors read the context and action mode inherited from ActionModeFinisher, and
 * the three context accessors all return the same field.
 */
package app.draw;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.crtcyl.core.model.Feature;

import app.listeners.ModeTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.task2.UpdateFeatureCommand;
import app.edit.ActionModeFinisher;
import app.finisher.ImportStats;
import app.op.AsyncTask2;

public final class CreateFinisher extends ActionModeFinisher
{

  public static final Log LOG = LogFactory.getLog(CreateFinisher.class);

  public static Context getActivityContext(CreateFinisher finisher)
  {
    return finisher.context;
  }

  public static Context getServiceContext(CreateFinisher finisher)
  {
    return finisher.context;
  }

  public static Context getFragmentContext(CreateFinisher finisher)
  {
    return finisher.context;
  }

  public static ActionMode getMenuActionMode(CreateFinisher finisher)
  {
    return finisher.actionMode;
  }

  public static ActionMode getSelectionActionMode(CreateFinisher finisher)
  {
    return finisher.actionMode;
  }

  public CreateFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode)
  {
    super(context, activity, feedbackView, actionMode);
  }


  @Override
  public void doFinish(final ImportStats resutl)
  {
    // Nothing runs on a null result, a null notFound list or an empty one. Only element 0 is used,
    // so with two unmatched features the second is ignored.
    if (resutl != null && resutl.notFound != null && resutl.notFound.size() != 0)
    {
      AsyncTask2 featureInsertTask = new UpdateFeatureCommand(context);
      // The cast assumes notFound holds Feature objects. Any other element type throws
      // ClassCastException here, and this method does not catch it.
      featureInsertTask.input = (Feature) resutl.notFound.get(0);
      ModeTask db3 = new ModeTask(this, 19);
      db3.execute(new AsyncTask2[]{featureInsertTask});
    }

  }
}
