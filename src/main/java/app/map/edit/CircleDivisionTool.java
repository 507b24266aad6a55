/*
 * Abstract base for a tool that drags out a circle on the map. A touch start turns the screen
 * position into a LatLng and stores it as the SketchHandler's end point, and dragging stores the
 * start point. Each step redraws the sketch and refreshes the action. firstPointSet records
 * whether the last touch start has not yet been followed by a move. The circleHelper field is not
 * assigned here, so it has to be set before any touch arrives.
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

public abstract class CircleDivisionTool extends SketchToolBase {
    public static final Log LOG = LogFactory.getLog(CircleDivisionTool.class);
    public SketchHandler circleHelper;
    /**
     * True after a touch start that no move has followed. A move, a touch end, a map press or a
     * map release resets it.
     */
    public boolean firstPointSet = false;
    public final CrtdrdMapFragment mapFragment;

    public CircleDivisionTool(Context context, MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerTocController, SelectionManager selectionManager, Action action) {
        super(context, mapActivity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 60273612;
        this.icon = R.drawable.ic_action_circle;
        this.title = context.getResources().getString(R.string.tool_buttons_circledivision);
        context.getResources().getString(R.string.tool_buttons_circledivision_desc);
        this.mapFragment = crtdrdMapFragment;
    }

    @Override
    public final void onMapPress(LatLng latLng) {
        this.firstPointSet = false;
    }

    @Override
    public final void onMapRelease(LatLng latLng) {
        this.firstPointSet = false;
    }

    @Override
    public final void onTouchStart(SketchManager sketchManager, MotionEvent motionEvent) {
        // Without a map there is no projection, so the touch is ignored entirely.
        if (this.mapFragment.googleMap != null) {
            // Touch coordinates are floats and are rounded to the nearest pixel before projection,
            // so an x of 120.6 becomes 121.
            LatLng fromScreenLocation = this.mapFragment.googleMap.getProjection().fromScreenLocation(new Point(Math.round(motionEvent.getX()), Math.round(motionEvent.getY())));
            this.circleHelper.setEndPoint(fromScreenLocation);
            // Two touch starts in a row with no move between them clear the old drawing and redraw
            // from the new end point. On the first touch start only the flag is set and nothing is
            // redrawn.
            if (this.firstPointSet) {
                this.circleHelper.clearSketch(sketchManager);
                this.circleHelper.updateSketch(sketchManager);
            } else {
                this.firstPointSet = true;
            }
            refreshAction();
        }
    }

    @Override
    public final void onTouchMove(SketchManager sketchManager, MotionEvent motionEvent) {
        if (this.mapFragment.googleMap != null) {
            // Any move ends the pending state, so the next touch start counts as a first one
            // again.
            this.firstPointSet = false;
            LatLng fromScreenLocation = this.mapFragment.googleMap.getProjection().fromScreenLocation(new Point(Math.round(motionEvent.getX()), Math.round(motionEvent.getY())));
            this.circleHelper.setStartPoint(fromScreenLocation);
            this.circleHelper.updateSketch(sketchManager);
            refreshAction();
        }
    }

    @Override
    public final void onTouchEnd(SketchManager sketchManager, MotionEvent motionEvent) {
        // Redraws once more so the final position is shown whether or not the finger moved.
        this.firstPointSet = false;
        this.circleHelper.updateSketch(sketchManager);
        refreshAction();
    }

    @Override
    public final void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
    }
}
