/*
 * Follows the same vertex-moving flow as the line variant, but the LongPressTouchHandler wraps a
 * PolygonSketchMode. Activation shows the vertices of a MidpointSketch bound to the action, passes
 * that sketch to the handler, and hides the map's zoom controls and my-location button.
 * Deactivation hides the vertices, which empties the midpoint list, notifies the handler again and
 * restores both buttons. The touch callbacks only forward events to the handler.
 */
package app.map.edit;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.LongPressTouchHandler;
import map.sketch.tools.PolygonSketchMode;
import map.sketch.tools.SketchTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MovePointSnapTool extends SketchToolBase {

	public static final Log log = LogFactory.getLog(MovePointSnapTool.class);
	public final LongPressTouchHandler mover;
	public final CrtdrdMapFragment mapFragment;

	public MovePointSnapTool(Context context, MapActivity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerMenuController, SelectionManager selectionManager,
			Action action) {
		super(context, activity, feedBackView, layerMenuController, selectionManager, action);

		this.itemId = 307390190;
		this.icon = R.drawable.ic_action_setpoint;
		this.title = context.getResources().getString(R.string.tool_buttons_movepoint);
		context.getResources().getString(
				R.string.tool_buttons_movepoint_desc);

		this.mapFragment = mapFragment;
		
		SketchTool polygonSketchAdder = new PolygonSketchMode(mapFragment, action);

		// decorate tool
		mover = new LongPressTouchHandler(mapFragment, polygonSketchAdder);
	}

	@Override
	public final void onTouchStart(SketchManager drawer, MotionEvent event) {
		// TouchLayout calls this on ACTION_MOVE, so the event goes to the handler's onTouchMove.
		mover.onTouchMove(drawer, event);
	}

	@Override
	public final void onMapPress(LatLng point) {
	}

	@Override
	public final void onMapRelease(LatLng point) {
		
	}

	@Override
	public final void onTouchMove(SketchManager drawer, MotionEvent event) {
		// ACTION_DOWN arrives here and is forwarded to the handler's onTouchDown.
		mover.onTouchDown(drawer, event);

	}
	
	@Override
	public final void onDeactivate(SketchManager drawer) {
		final Sketch sketch = drawer.getSketch(action);

		// Only a MidpointSketch takes part; for any other sketch, or a null one, instanceof is
		// false and only the map buttons are restored.
		if (sketch instanceof MidpointSketch) {
			MidpointSketch midsketch = (MidpointSketch) sketch;
			midsketch.setShowVertices(false);
			mover.onSketchChanged(midsketch);
		}
		
		this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

	@Override
	public final void onActivate(app.sketch.tools.SketchToolBase tool, SketchManager drawer) {
		final Sketch sketch = drawer.getSketch(action);

		// The handler is notified after the vertex flag is set, so it sees the sketch with vertex
		// display on.
		if (sketch instanceof MidpointSketch) {
			MidpointSketch mid = (MidpointSketch) sketch;
			mid.setShowVertices(true);
			mover.onSketchChanged(mid);
		}
		
		this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	@Override
	public final void onTouchEnd(SketchManager drawer, MotionEvent event) {
		// The lift event goes to onTouchUp; no map settings change on lift.
		mover.onTouchUp(drawer, event);
	}
}
