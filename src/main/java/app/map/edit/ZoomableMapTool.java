/*
 * Abstract base for tools that act on activation rather than on touch. All touch and map callbacks
 * are empty; activation disables the zoom and my-location buttons, and deactivation enables them
 * again. A subclass that replaces onActivate or onDeactivate without calling super, as
 * CurrentLocationTool does, loses this button handling.
 */
package app.map.edit;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import map.sketch.tools.SketchTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ZoomableMapTool extends SketchToolBase {
    /**
     * Fragment whose GoogleMap UI settings the two lifecycle methods change; googleMap must be set
     * before either one runs.
     */
    public final CrtdrdMapFragment smf;
    public static final Log LOG = LogFactory.getLog(ZoomableMapTool.class);

    public ZoomableMapTool(Context context, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.smf = crtdrdMapFragment;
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

    /**
     * Called when leaving the tool; it turns both buttons on whatever their state was before
     * activation.
     */
    @Override
    public void onDeactivate(SketchManager sketchManager) {
        this.smf.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.smf.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        this.smf.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.smf.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }


    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
    }
}
