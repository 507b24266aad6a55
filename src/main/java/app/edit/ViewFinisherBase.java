/*
 * Abstract dialog finisher base with static accessors that take a finisher and return its
 * inherited context, feedback view, parent activity or action mode. FeatureLoadFinisher builds on
 * it. It keeps no state besides a class logger.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ViewFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ViewFinisherBase.class);

	/**
	 * getHostContext, getContext, getContextSecondary and getContextThird all read the same
	 * context field and are interchangeable.
	 */
	public static Context getHostContext(ViewFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContext(ViewFinisherBase finisher) {
		return finisher.context;
	}

	/**
	 * Both feedback view accessors return the same feedbackView field.
	 */
	public static FeedbackView getFeedbackView(ViewFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static Context getContextSecondary(ViewFinisherBase finisher) {
		return finisher.context;
	}

	public static Activity getParentActivity(ViewFinisherBase finisher) {
		return finisher.parentActivity;
	}

	public static FeedbackView getFeedbackViewSecondary(ViewFinisherBase finisher) {
		return finisher.feedbackView;
	}

	public static ActionMode getActionMode(ViewFinisherBase finisher) {
		return finisher.actionMode;
	}

	public static Context getContextThird(ViewFinisherBase finisher) {
		return finisher.context;
	}

	protected ViewFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
