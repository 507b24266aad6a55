/*
 * When an edit finishes with errors, opens a CopyPasteDialog with the context, feedback view, map
 * fragment, action mode and the whole errors list. Null stats or no errors show nothing.
 */
package app.edit;

import app.dialog.CopyPasteDialog;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MapEditFinisher extends MapFeedbackFinisher {
	public static final Log log = LogFactory.getLog(MapEditFinisher.class);

	public MapEditFinisher(Context cnx, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, ActionMode actionMode) {
		super(cnx, activity, feedbackView, mapFragment, actionMode);
		this.mapFragment = mapFragment;
	}
	@Override
	public final void doFinish(ImportStats stats) {
	if(stats != null && stats.errors != null && stats.errors.size() != 0){
				try {
					// A failure while building or showing the dialog is logged and not rethrown.
					new CopyPasteDialog(context, feedbackView, mapFragment, actionMode, stats.errors).show();
				} catch (Exception e) {
					log.error("Error al finalizar la edición",  e);
				}
			}
	}
}
