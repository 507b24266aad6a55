/*
 * Abstract dialog finisher that adds one static accessor for the inherited action mode; all other
 * behaviour comes from DialogFinisher.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ActionModeFinisher extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ActionModeFinisher.class);

	/**
	 * Returns the given finisher's actionMode field; a null finisher throws NullPointerException.
	 */
	public static ActionMode getActionMode(ActionModeFinisher finisher) {
		return finisher.actionMode;
	}

	protected ActionModeFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
