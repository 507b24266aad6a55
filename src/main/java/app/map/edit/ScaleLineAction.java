/*
 * Scale tool for line sketches: it inherits the whole two-finger pinch from ScaleBaseAction and
 * only adds its item id and the scale-line title to the base icon.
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
 * Action to scale a line geometry.
 *
 */
public final class ScaleLineAction extends ScaleBaseAction {
	
	public ScaleLineAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, mapFragment, layerTocController, selectionManager, action);
		itemId = 574131133;
		title = androidContext.getResources().getString(R.string.scaleline);
		androidContext.getResources().getString(R.string.scaleline_description);
	}

	/**
	 * No cleanup is needed here; the base class's onTouchEnd already turns map gestures back on
	 * and resets lastScale.
	 */
	@Override
	public void onDeactivate(SketchManager sketchManager) {}

}
