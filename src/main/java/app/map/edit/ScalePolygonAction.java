/*
 * Scale tool for polygon sketches: it inherits the whole two-finger pinch from ScaleBaseAction and
 * only adds its item id and the scale-polygon title to the base icon.
 */
package app.map.edit;

import android.content.Context;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

/**
 * Action to scale a polygon geometry.
 *
 */
public final class ScalePolygonAction extends ScaleBaseAction {
	
	public ScalePolygonAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, mapFragment, layerTocController, selectionManager, action);
		itemId         = 574139011;
		title            = androidContext.getResources().getString(R.string.scalepolygon);
		androidContext.getResources().getString(R.string.scalepolygon_description);
	}

	/**
	 * No cleanup is needed here; the base class's onTouchEnd already turns map gestures back on
	 * and resets lastScale.
	 */
	@Override
	public void onDeactivate(SketchManager sketchManager) {}

}
