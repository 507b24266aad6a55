/*
 * Abstract dialog finisher base with static accessors that take a finisher and return its
 * inherited context, feedback view, parent activity or action mode. It keeps no state besides a
 * class logger, and FeatureSaveFinisher builds on it.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ActivityFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ActivityFinisherBase.class);

	/**
	 * getHostContext, getContext, getContextSecondary and getContextThird all read the same
	 * context field, so they are interchangeable. A null finisher throws NullPointerException.
	 */
	public static Context getHostContext(ActivityFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContext(ActivityFinisherBase finisher) {
		return finisher.context;
	}

	/**
	 * Both feedback view accessors return the same feedbackView field.
	 */
	public static FeedbackView getFeedbackView(ActivityFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static Context getContextSecondary(ActivityFinisherBase finisher) {
		return finisher.context;
	}

	public static Activity getParentActivity(ActivityFinisherBase finisher) {
		return finisher.parentActivity;
	}

	public static FeedbackView getFeedbackViewSecondary(ActivityFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static ActionMode getActionMode(ActivityFinisherBase finisher) {
		return finisher.actionMode;
	}

	public static Context getContextThird(ActivityFinisherBase finisher) {
		return finisher.context;
	}

	protected ActivityFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
