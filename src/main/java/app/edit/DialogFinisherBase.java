/*
 * Abstract dialog finisher base with static accessors that take a finisher and return its
 * inherited context, action mode, dialog or feedback view. It adds no fields besides a class
 * logger.
 */
package app.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DialogFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(DialogFinisherBase.class);

	/**
	 * The four context accessors all return the same context field and are interchangeable.
	 */
	public static Context getHostContext(DialogFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContext(DialogFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextSecondary(DialogFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextThird(DialogFinisherBase finisher) {
		return finisher.context;
	}

	public static ActionMode getActionMode(DialogFinisherBase finisher) {
		return finisher.actionMode;
	}

	/**
	 * Both dialog accessors return the same inherited dialog field. A null finisher throws
	 * NullPointerException.
	 */
	public static Dialog getDialog(DialogFinisherBase finisher) {
		return finisher.dialog;
	}

	public static Dialog getDialogSecondary(DialogFinisherBase finisher) {
		return finisher.dialog;
	}

	public static FeedbackView getFeedbackView(DialogFinisherBase finisher) {
		return finisher.feedbackView;
	}

	protected DialogFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
