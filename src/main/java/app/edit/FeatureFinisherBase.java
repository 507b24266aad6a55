/*
 * Abstract dialog finisher base with a public raw items list, a public feature, and static
 * accessors that return a finisher's inherited context, action mode or feedback view. Neither
 * field is set in this class, so each stays null until other code assigns it.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FeatureFinisherBase extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(FeatureFinisherBase.class);

	/**
	 * All five context accessors return the same context field and are interchangeable.
	 */
	public static Context getHostContext(FeatureFinisherBase finisher) {
		return finisher.context;
	}
	/**
	 * Raw List, so its elements are unchecked and callers must cast them.
	 */
	public List items;
	public Feature feature;

	public static Context getContext(FeatureFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextSecondary(FeatureFinisherBase finisher) {
		return finisher.context;
	}

	public static ActionMode getActionMode(FeatureFinisherBase finisher) {
		return finisher.actionMode;
	}

	public static Context getContextThird(FeatureFinisherBase finisher) {
		return finisher.context;
	}

	public static Context getContextFourth(FeatureFinisherBase finisher) {
		return finisher.context;
	}

	public static FeedbackView getFeedbackView(FeatureFinisherBase finisher) {
		return finisher.feedbackView;
	}

	protected FeatureFinisherBase(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}
}
