/*
 * Point-setting tool built on ZoomableMapTool: a PointTool bound to the action is wrapped in a
 * LongPressTouchHandler, and the three touch callbacks forward each event to it. Activation,
 * deactivation and map-press behaviour are inherited, since this class does not override them.
 */
package app.map.edit;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.LongPressTouchHandler;
import map.sketch.tools.PointTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MovePointTool extends ZoomableMapTool {

	public static final Log log = LogFactory.getLog(MovePointTool.class);
	public final LongPressTouchHandler mover;

	public MovePointTool(Context context, Activity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerMenuController, SelectionManager selectionManager,
			Action action) {
		super(context, activity, feedBackView, mapFragment, layerMenuController, selectionManager, action);

		this.itemId = 537343901;
		this.icon = R.drawable.ic_action_setpoint;
		this.title = context.getResources().getString(R.string.setpoint);
		context.getResources().getString(
				R.string.tool_buttons_movepoint_desc);

		PointTool movePointTool;
		movePointTool = new PointTool(mapFragment, action);

		// decorate tool
		mover = new LongPressTouchHandler(mapFragment, movePointTool);
	}

	@Override
	public final void onTouchStart(SketchManager drawer, MotionEvent event) {
		// TouchLayout sends ACTION_MOVE here, so it becomes the handler's move event.
		mover.onTouchMove(drawer, event);
	}

	@Override
	public final void onTouchMove(SketchManager drawer, MotionEvent event) {
		// ACTION_DOWN arrives here and is passed on as the handler's touch-down.
		mover.onTouchDown(drawer, event);

	}

	@Override
	public final void onTouchEnd(SketchManager drawer, MotionEvent event) {
		// Touch-up ends the sequence that onTouchMove began.
		mover.onTouchUp(drawer, event);
	}
}
