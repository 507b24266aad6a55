/*
 * Abstract base for tools that need the map's zoom controls and my-location button out of the way
 * while they are active. Activation disables both buttons on the fragment's GoogleMap, and
 * deactivation enables them again. Map press and release do nothing, and the touch callbacks are
 * left to subclasses such as SetPhotoPointTool.
 */
package app.map.edit;

import android.app.Activity;
import android.content.Context;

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

public abstract class ZoomableFragmentTool extends SketchToolBase {
    /**
     * Fragment whose GoogleMap settings are toggled; its googleMap must be set by the time the
     * tool is activated or deactivated.
     */
    public final CrtdrdMapFragment smf;
    public static final Log LOG = LogFactory.getLog(ZoomableFragmentTool.class);

    public ZoomableFragmentTool(Context context, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.smf = crtdrdMapFragment;
    }

    @Override
    public void onMapPress(LatLng location) {
    }

    @Override
    public void onMapRelease(LatLng location) {
    }

    /**
     * Sets both buttons to enabled whatever they were before activation.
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
}
