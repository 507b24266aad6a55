package app.edit;

import android.view.ActionMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ActionModeFinisher extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(ActionModeFinisher.class);

	/**
	 * Static accessor for the inherited action mode field, read through a finisher instance.
	 */
	public static ActionMode getActionMode(ActionModeFinisher finisher) {
		return finisher.actionMode;
	}

	/**
	 * Passes null for context, activity, feedback view and action mode to the superclass.
	 */
	protected ActionModeFinisher() {
		super(null, null, null, null);
	}
}
