/*
 * Sets the end point of a circle radius to the device's current location, in one step on
 * activation. The GPS position is given to the SketchHandler as its end point, then the sketch is
 * cleared and updated through it and the action is refreshed. Without a location a short toast is
 * shown and nothing else changes. Any non-null location is used, whatever its accuracy.
 */
package app.map.edit;

import app.dialog.FragmentHelpers;
import app.feedback.FeedbackView;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import app.sketch.tools.SketchHandler;
import map.sketch.tools.SketchTool;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CircleRadiusGpsTool extends SketchToolBase {
    public final CrtdrdMapFragment mapFragment;
    /**
     * Passed in by the caller rather than built here, so any start point or other state it already
     * holds comes from outside this tool.
     */
    public final SketchHandler radiusCircle;

    public static final Log LOG = LogFactory.getLog(CircleRadiusGpsTool.class);

    public CircleRadiusGpsTool(Context context, MapActivity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action, SketchHandler radiusCircle) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.mapFragment = mapFragment;

        this.radiusCircle = radiusCircle;
        this.itemId = 675847175;
        this.icon = R.drawable.ic_action_circleradiusgps;
        this.title = context.getResources().getString(R.string.tool_buttons_gpscircleradius);
        String desc = context.getResources().getString(R.string.tool_buttons_gpscircleradius_desc);

    }

    @Override
    public void onTouchStart(SketchManager sketchManager, MotionEvent event) {}


    @Override
    public void onMapPress(LatLng location) {
    }


    @Override
    public void onMapRelease(LatLng location) {
    }

    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
    }

    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        // This tool does not call restoreTool, unlike CurrentLocationTool and AddGpsPointTool2, so
        // it stays the active tool on either path.
        if(this.mapFragment.currentLocation!=null) {
            LatLng location = new LatLng(this.mapFragment.currentLocation.getLatitude(), this.mapFragment.currentLocation.getLongitude());
            // The end point is set first so the clear and update calls that follow already work
            // with the GPS position.
            radiusCircle.setEndPoint(location);
            radiusCircle.clearSketch(sketchManager);
            radiusCircle.updateSketch(sketchManager);
            refreshAction();
        }else{
            FragmentHelpers.showStringToast(this.context, R.string.nocurrentlocation, this.context, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
    }
}
