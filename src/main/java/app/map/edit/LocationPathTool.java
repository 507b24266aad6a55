/*
 * Follows the same GPS path flow as the polygon variant, but appends each position through a
 * LineCutTool handler instead of a PolygonSketchMode one. LocationTool supplies the tracking state
 * and the activate and deactivate lifecycle. This class only chooses the handler, the menu id and
 * the start/stop icon and title.
 */
package app.map.edit;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.LineCutTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LocationPathTool extends LocationTool {

	public static final Log log = LogFactory
			.getLog(LocationPathTool.class);

	public LocationPathTool(Context context, MapActivity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerMenuController, SelectionManager selectionManager,
			Action action) {
		super(context, activity, feedBackView, layerMenuController, selectionManager, action);

		this.itemId = 1074947411;

		pathHandler = new LineCutTool(mapFragment, action);
	}

	@Override
	public final void onLocationChanged(LatLng currentPosition) {
		// The sketch is looked up on every call, so a sketch replaced in the manager is picked up;
		// sketchManager stays null until onActivate has run.
		final Sketch currentSketch= this.sketchManager.getSketch(action);

		pathHandler.addVertex(currentSketch, currentPosition);
	}

	@Override
	public final void showStartButton() {
		this.icon = R.drawable.ic_action_startpathgps;
		this.title = context.getResources().getString(R.string.locationPathStart);
		context.getResources().getString(R.string.locationPathStart_description);
	}

	@Override
	public final void showStopButton() {
		this.icon = R.drawable.ic_action_stoppathgps;
		this.title = context.getResources().getString(R.string.locationPathStop);
		context.getResources().getString(R.string.locationPathStop_description);
	}
}
