/*
 * Abstract dialog finisher base with a public raw items list and static accessors that return a
 * given finisher's inherited context or action mode.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ListHolderFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ListHolderFinisherBase.class);

	/**
	 * getHostContext, getContext, getContextSecondary and getContextThird all return the same
	 * context field.
	 */
	public static Context getHostContext(ListHolderFinisherBase finisher) {
		return finisher.context;
	}
	/**
	 * Not initialised here, so it stays null until other code assigns it.
	 */
	public List items;

	public static Context getContext(ListHolderFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextSecondary(ListHolderFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextThird(ListHolderFinisherBase finisher) {
		return finisher.context;
	}

	public static ActionMode getActionMode(ListHolderFinisherBase finisher) {
		return finisher.actionMode;
	}

	protected ListHolderFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
