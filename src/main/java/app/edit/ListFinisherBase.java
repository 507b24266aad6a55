/*
 * Abstract dialog finisher base with a public raw items list and static accessors. DeleteTask uses
 * these accessors to read its owner's context and action mode.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ListFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ListFinisherBase.class);
	/**
	 * Not filled here, so it is null until other code assigns it.
	 */
	public List items;

	/**
	 * All five context accessors return the same context field, so DeleteTask's choice among them
	 * makes no difference.
	 */
	public static Context getContext(ListFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextSecondary(ListFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getHostContext(ListFinisherBase finisher) {
		return finisher.context;
	}

	public static ActionMode getActionMode(ListFinisherBase finisher) {
		return finisher.actionMode;
	}

	public static Context getContextThird(ListFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextFourth(ListFinisherBase finisher) {
		return finisher.context;
	}

	protected ListFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
