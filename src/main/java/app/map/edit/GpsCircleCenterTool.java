/*
 * One-shot tool that moves the circle sketch's start point to the device's current location when
 * the tool is activated; all map and touch callbacks are empty. The SketchHandler is passed in
 * from outside, so the same helper can also be driven by other tools working on that sketch. Only
 * the start point is changed, and whatever end point the handler already holds is left as it is.
 * When no location is known, the tool shows a toast and changes nothing.
 */
package app.map.edit;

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

import app.dialog.FragmentHelpers;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.sketch.tools.SketchHandler;
import map.sketch.tools.SketchTool;
import app.feedback.FeedbackView;

public final class GpsCircleCenterTool extends SketchToolBase {
    public static final Log LOG = LogFactory.getLog(GpsCircleCenterTool.class);
    public final SketchHandler circleHelper;
    public final CrtdrdMapFragment mapFragment;

    public GpsCircleCenterTool(Context context, MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerTocController, SelectionManager selectionManager, Action action, SketchHandler sketchHandler) {
        super(context, mapActivity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 675233738;
        this.icon = R.drawable.ic_action_circlecentergps;
        this.title = context.getResources().getString(R.string.tool_buttons_gpscirclecenter);
        context.getResources().getString(R.string.tool_buttons_gpscirclecenter_desc);
        this.mapFragment = crtdrdMapFragment;
        this.circleHelper = sketchHandler;
    }

    @Override
    public final void onMapPress(LatLng latLng) {
    }

    @Override
    public final void onMapRelease(LatLng latLng) {
    }

    @Override
    public final void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public final void onTouchStart(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onTouchMove(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onTouchEnd(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
        // Only the presence of a fix is checked here, not its accuracy.
        if (this.mapFragment.currentLocation != null) {
            LatLng latLng = new LatLng(this.mapFragment.currentLocation.getLatitude(), this.mapFragment.currentLocation.getLongitude());
            this.circleHelper.setStartPoint(latLng);
            // The old drawing is cleared before redrawing, so the previous circle does not stay
            // alongside the new one.
            this.circleHelper.clearSketch(sketchManager);
            this.circleHelper.updateSketch(sketchManager);
            refreshAction();
            // The early return means the toast below is reached only when currentLocation is null.
            return;
        }
        FragmentHelpers.showStringToast(this.context, R.string.nocurrentlocation, this.context, Toast.LENGTH_SHORT);
    }
}
