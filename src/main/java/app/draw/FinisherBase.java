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

  protected FinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode)
  {
    super(context, activity, feedbackView, actionMode);
  }

}
