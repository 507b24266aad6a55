/*
 * Places a photo's point on the map by long press. Touch events go to a LongPressTouchHandler that
 * wraps a PointMeasureTool for this tool's action. ZoomableFragmentTool hides the zoom and
 * my-location buttons while the tool is active and leaves map press and release empty.
 */
package app.map.edit;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import map.sketch.tools.LongPressTouchHandler;
import map.sketch.tools.PointMeasureTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SetPhotoPointTool extends ZoomableFragmentTool {
    /**
     * Receives only touch start, move and end; onMapPress stays the empty inherited version, so
     * this tool never passes a long press to the handler's onMapLongPress.
     */
    public final LongPressTouchHandler pointHandler;
    public static final Log SET_PHOTO_LOG = LogFactory.getLog(SetPhotoPointTool.class);

    public SetPhotoPointTool(Context context, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, mapFragment, layerController, selectionManager, action);
        this.itemId = 307321337;
        this.icon = R.drawable.ic_action_setpoint;
        this.title = context.getResources().getString(R.string.tool_buttons_setphoto);
        String desc = context.getResources().getString(R.string.tool_buttons_movephoto_desc);
        this.pointHandler = new LongPressTouchHandler(mapFragment,new PointMeasureTool(mapFragment,action));
    }

    /**
     * Each touch callback is forwarded with the same sketch manager and event, so the handler sees
     * the whole gesture.
     */
    @Override
    public void onTouchStart(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchMove(sketchManager, event);
    }


    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchDown(sketchManager, event);
    }

    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchUp(sketchManager, event);
    }
}
