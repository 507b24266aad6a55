/*
 * Abstract dialog finisher that also keeps the map fragment given to its constructor in a public
 * field. MapEditFinisher then passes that fragment on to a CopyPasteDialog.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MapFeedbackFinisher extends es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher {
	public static final Log log = LogFactory.getLog(MapFeedbackFinisher.class);
	public CrtdrdMapFragment mapFragment;

	public MapFeedbackFinisher(Context cnx, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, ActionMode actionMode) {
		super(cnx, activity, feedbackView, actionMode);
		this.mapFragment = mapFragment;
	}
}
