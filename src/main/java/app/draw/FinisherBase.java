/*
 * Abstract base for the dialog finishers in this package, passing its four constructor arguments
 * straight to DialogFinisher. Its static accessors read the inherited context, feedback view,
 * parent activity and action mode of a given finisher, so code outside the hierarchy can reach
 * those fields. The three context accessors all return the same field, as do the two feedback view
 * accessors.
 */
package app.draw;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FinisherBase extends DialogFinisher
{

  public static final Log LOG = LogFactory.getLog(FinisherBase.class);

  public static Context getContext(FinisherBase finisher)
  {
    return finisher.context;
  }

  public static Context getApplicationContext(FinisherBase finisher)
  {
    return finisher.context;
  }

  public static Context getHostContext(FinisherBase finisher)
  {
    return finisher.context;
  }

  public static FeedbackView getFeedbackView(FinisherBase finisher)
  {
    return finisher.feedbackView;
  }

  public static FeedbackView getFeedbackViewHandle(FinisherBase finisher)
  {
    return finisher.feedbackView;
  }

  public static Activity getParentActivity(FinisherBase finisher)
  {
    return finisher.parentActivity;
  }

  public static ActionMode getActionMode(FinisherBase finisher)
  {
    return finisher.actionMode;
  }

  /**
   * Protected, so only subclasses such as EditFinisher create instances. It adds no state of its
   * own.
   */
  protected FinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode)
  {
    super(context, activity, feedbackView, actionMode);
  }

}
