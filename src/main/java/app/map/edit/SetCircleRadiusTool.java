/*
 * Lets the user place the end point of a circle sketch by touching the map. Touch start and every
 * touch move both run placeCircleRadius, so the point follows the finger until release. Touch end,
 * activation, deactivation and the map press callbacks do nothing. The SketchHandler is supplied
 * by the caller, and only its end point is changed, so a start point set by another tool is kept.
 */
package app.map.edit;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.sketch.tools.SketchHandler;
import map.sketch.tools.SketchTool;
import app.feedback.FeedbackView;

public final class SetCircleRadiusTool extends SketchToolBase {
    public static final Log LOG = LogFactory.getLog(CircleDivisionTool.class);
    public final SketchHandler circleHelper;
    public final CrtdrdMapFragment mapFragment;

    public SetCircleRadiusTool(Context context, MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerTocController, SelectionManager selectionManager, Action action, SketchHandler sketchHandler) {
        super(context, mapActivity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 537718431;
        this.icon = R.drawable.ic_action_radius;
        this.title = context.getResources().getString(R.string.tool_buttons_setcircleradius);
        context.getResources().getString(R.string.tool_buttons_setcircleradius_desc);
        this.mapFragment = crtdrdMapFragment;
        this.circleHelper = sketchHandler;
    }

    @Override
    public final void onTouchStart(SketchManager sketchManager, MotionEvent motionEvent) {
        // The first contact already moves the point, so a tap with no drag is enough.
        placeCircleRadius(sketchManager, motionEvent);
    }

    @Override
    public final void onMapPress(LatLng latLng) {
    }

    @Override
    public final void onMapRelease(LatLng latLng) {
    }

    @Override
    public final void onTouchMove(SketchManager sketchManager, MotionEvent motionEvent) {
        placeCircleRadius(sketchManager, motionEvent);
    }

    @Override
    public final void onTouchEnd(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
    }

    @Override
    public final void onDeactivate(SketchManager sketchManager) {
    }

    /**
     * Projects the touch to a LatLng and stores it as the handler's end point. It then clears,
     * redraws and refreshes the action, in that order, so the new drawing replaces the old one.
     * Without a map the event is dropped.
     */
    public final void placeCircleRadius(SketchManager sketchManager, MotionEvent motionEvent) {
        if (this.mapFragment.googleMap != null) {
            // Pixel coordinates are rounded before projection, so an x of 40.5 becomes 41.
            LatLng fromScreenLocation = this.mapFragment.googleMap.getProjection().fromScreenLocation(new Point(Math.round(motionEvent.getX()), Math.round(motionEvent.getY())));
            this.circleHelper.setEndPoint(fromScreenLocation);
            this.circleHelper.clearSketch(sketchManager);
            this.circleHelper.updateSketch(sketchManager);
            refreshAction();
        }
    }
}
