/*
 * Rotate tool for line sketches: it inherits the whole two-finger rotation from RotateBaseAction
 * and only sets its own item id and the rotate-line title, keeping the base icon.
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
 * Action to rotate a line geometry.
 *
 */
public final class RotateLineAction extends RotateBaseAction {
	
	public RotateLineAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, mapFragment, layerTocController, selectionManager, action);
		itemId         = 807473113;
		title            = androidContext.getResources().getString(R.string.rotateline);
		androidContext.getResources().getString(R.string.rotateline_description);
	}
	
	/**
	 * No cleanup is needed here; the base class's onTouchEnd already turns map gestures back on
	 * and resets lastAngle.
	 */
	@Override
	public void onDeactivate(SketchManager sketchManager) {}

}
