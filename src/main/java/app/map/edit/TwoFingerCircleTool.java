/*
 * Draws a circle from a two-finger touch. On touch down and on every move, the screen positions of
 * the two pointers are turned into map coordinates and given to a SketchHandler as start and end
 * point. The handler then rebuilds the sketch, and the map is refreshed. The map fragment's
 * gestures are turned off when a touch goes down and back on when it ends, which leaves the two
 * fingers to this tool.
 */
package app.map.edit;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.sketch.tools.SketchHandler;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TwoFingerCircleTool extends SketchToolBase {

	public static final Log log = LogFactory
			.getLog(TwoFingerCircleTool.class);

	public final CrtdrdMapFragment mapFragment;
	public final SketchHandler circleResizer;

	public TwoFingerCircleTool(Context context, MapActivity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerMenuController, SelectionManager selectionManager,
			Action action, SketchHandler circleResizer) {
		super(context, activity, feedBackView, layerMenuController, selectionManager, action);
		this.mapFragment = mapFragment;
		this.circleResizer = circleResizer;

		this.itemId = 730713671;
		this.icon = R.drawable.ic_action_circleresize;
		this.title = context
				.getResources().getString(R.string.tool_buttons_twofingercircle);
		context
				.getResources()
				.getString(R.string.tool_buttons_twofingercircle_desc);
	}

	@Override
	public final void onTouchStart(SketchManager drawer, MotionEvent event) {
		resizeCircle(drawer, event);
	}

	@Override
	public final void onMapPress(LatLng point) {

	}

	@Override
	public final void onMapRelease(LatLng point) {

	}

	@Override
	public final void onTouchMove(SketchManager drawer, MotionEvent event) {
		// onTouchMove runs for ACTION_DOWN, so gestures are already off before any move reaches
		// onTouchStart.
		mapFragment.disableGestures();
		resizeCircle(drawer, event);
	}

	// The first pointer sets the start point of the circle, the second one its end point
	public final void resizeCircle(SketchManager drawer, MotionEvent event) {
		// Only exactly two pointers count; with one or three fingers, or while googleMap is null,
		// the event is ignored.
		if (event.getPointerCount() == 2 && mapFragment.googleMap != null) {
			// Screen pixels are rounded for Point: an event at x 100.6, y 200.4 gives Point(101,
			// 200), which Projection.fromScreenLocation then turns into a LatLng.
			int x1 = Math.round(event.getX(0));
			int y1 = Math.round(event.getY(0));
			Point pointOnMap = new Point(x1, y1);

			LatLng center = mapFragment.googleMap.getProjection()
					.fromScreenLocation(pointOnMap);

			circleResizer.setStartPoint(center);

			int x2 = Math.round(event.getX(1));
			int y2 = Math.round(event.getY(1));
			pointOnMap = new Point(x2, y2);

			circleResizer.setEndPoint(mapFragment.googleMap.getProjection()
					.fromScreenLocation(pointOnMap));

			// Clearing first means each event rebuilds the sketch from the two new points;
			// refreshAction then redraws the map only when the action is a sketch tool.
			circleResizer.clearSketch(drawer);
			circleResizer.updateSketch(drawer);
			refreshAction();
		}
	}

	@Override
	public final void onDeactivate(SketchManager drawer) {

	}

	@Override
	public final void onActivate(app.sketch.tools.SketchToolBase tool, SketchManager drawer) {

	}

	@Override
	public final void onTouchEnd(SketchManager drawer, MotionEvent event) {
		mapFragment.enableGestures();
	}
}
