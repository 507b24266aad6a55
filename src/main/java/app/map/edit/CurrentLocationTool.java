/*
 * Adds a point at the device's current location to the action's sketch when activated, then hands
 * back to the previous tool. If no location is known, a short toast is shown instead and the
 * sketch is not touched. The sketch is created on demand as a MidpointSketch, and the point is
 * added through a PointTool bound to the same fragment and action. onActivate and onDeactivate are
 * overridden without calling ZoomableMapTool's versions, so this tool does not hide or show the
 * zoom and my-location buttons.
 */
package app.map.edit;

import app.dialog.FragmentHelpers;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import map.sketch.tools.PointTool;
import map.sketch.tools.SketchTool;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CurrentLocationTool extends ZoomableMapTool {
    public final CrtdrdMapFragment locationMapFragment;
    /**
     * Adds the vertex in onActivate; it is built once in the constructor with this tool's fragment
     * and action.
     */
    public final PointTool currentLocationHandler;

    public static final Log CURRENT_LOCATION_LOG = LogFactory.getLog(CurrentLocationTool.class);

    public CurrentLocationTool(Context context, Activity activity, FeedbackView feedbackView, CrtdrdMapFragment locationMapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, locationMapFragment, layerController, selectionManager, action);
        this.locationMapFragment = locationMapFragment;
        this.itemId = 537675901;
        this.icon = R.drawable.ic_action_currentlocation;
        this.title = context.getResources().getString(R.string.currentlocation);
        String desc = context.getResources().getString(R.string.setcurrentlocation_description);
        this.currentLocationHandler= new PointTool(this.locationMapFragment,action);
    }

    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        // Any non-null location is used; there is no accuracy check like the one in
        // AddGpsPointTool2.
        if(this.locationMapFragment.currentLocation!=null){
            LatLng location = new LatLng(this.locationMapFragment.currentLocation.getLatitude(), this.locationMapFragment.currentLocation.getLongitude());
            Sketch sketch = sketchManager.getSketch(this.action);
            // A missing sketch is created with visible vertices and an empty list and registered
            // under the action; no symbology defaults are set here, unlike in the drawing tools.
            if (sketch == null) {
                sketch = new MidpointSketch();
                sketch.setMuestraVertices(true);
                sketch.setGeometrias(new ArrayList());
                sketchManager.setSketch(this.action, sketch);
            }
            if (sketch.getGeometrias() == null) {
                sketch.setGeometrias(new ArrayList());
            }
            //set the location in the point
            this.currentLocationHandler.addVertex(sketchManager.getSketch(this.action), location);
        }else{
            FragmentHelpers.showStringToast(this.context, R.string.nocurrentlocation, this.context, Toast.LENGTH_SHORT);
        }
        // Runs on both paths, so the previous tool comes back even when there is no location.
        MapActivity.instance.drawTool.restoreTool();
    }
}
