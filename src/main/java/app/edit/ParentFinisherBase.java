/*
 * Abstract dialog finisher base with static accessors that take a finisher and return its
 * inherited context, feedback view, parent activity or action mode. OverlapCheckFinisher builds on
 * it. It keeps no state besides a class logger.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ParentFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ParentFinisherBase.class);

	/**
	 * getHostContext, getContext, getContextSecondary and getContextThird all return the one
	 * context field and can be swapped freely.
	 */
	public static Context getHostContext(ParentFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContext(ParentFinisherBase finisher) {
		return finisher.context;
	}

	/**
	 * Both feedback view accessors return the same feedbackView field.
	 */
	public static FeedbackView getFeedbackView(ParentFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static Context getContextSecondary(ParentFinisherBase finisher) {
		return finisher.context;
	}

	public static Activity getParentActivity(ParentFinisherBase finisher) {
		return finisher.parentActivity;
	}

	public static FeedbackView getFeedbackViewSecondary(ParentFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static ActionMode getActionMode(ParentFinisherBase finisher) {
		return finisher.actionMode;
	}

	public static Context getContextThird(ParentFinisherBase finisher) {
		return finisher.context;
	}

	protected ParentFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
