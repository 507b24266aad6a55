/*
 * Lets the user add points to the action's sketch by long-pressing the map. Touch and map-press
 * events go to a LongPressTouchHandler that wraps a LineCutTool bound to this tool's action, and
 * that handler is told about the sketch whenever its vertex display changes. Activation ensures a
 * sketch with a geometry list and line symbology exists, turns its vertices on and hides the map's
 * zoom and my-location buttons. Deactivation turns vertices off and brings the buttons back.
 */
package app.map.edit;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import map.sketch.tools.LineCutTool;
import map.sketch.tools.LongPressTouchHandler;
import map.sketch.tools.SketchTool;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AddPointTool extends SketchToolBase {
    public final CrtdrdMapFragment mapFragment;
    public static final Log LOG = LogFactory.getLog(AddPointTool.class);

    /**
     * Receives the touch and long-press events of this tool; the wrapped LineCutTool does the
     * editing for this action.
     */
    public final LongPressTouchHandler pointHandler;

    public AddPointTool(Context context, MapActivity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.itemId = 40090137;
        this.icon = R.drawable.ic_action_addpoint;
        this.title = context.getResources().getString(R.string.addpoint);
        String desc = context.getResources().getString(R.string.addpoint_description);
        this.mapFragment = mapFragment;
        this.pointHandler = new LongPressTouchHandler(mapFragment,new LineCutTool(mapFragment,action));
    }

    /**
     * Touch start, move and end all reach the handler with the same sketch manager and event, so
     * it follows the whole gesture.
     */
    @Override
    public void onTouchStart(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchMove(sketchManager, event);
    }


    @Override
    public void onMapPress(LatLng location) {
        this.pointHandler.onMapLongPress(location);
    }


    @Override
    public void onMapRelease(LatLng location) {
    }

    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchDown(sketchManager, event);
    }

    @Override
    public void onDeactivate(SketchManager sketchManager) {
        Sketch sketch = sketchManager.getSketch(this.action);
        // Only a MidpointSketch has a vertex flag; any other sketch is left as it is and the
        // handler is not notified.
        if (sketch instanceof MidpointSketch) {
            ((MidpointSketch) sketch).setShowVertices(false);
            this.pointHandler.onSketchChanged(sketch);
        }
        // The buttons are re-enabled even when no MidpointSketch was found, so leaving the tool
        // restores the map controls in every case.
        this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        Sketch sketch = sketchManager.getSketch(this.action);
        // A missing sketch is created as a MidpointSketch with vertices shown and an empty
        // geometry list, and registered under this action so later tools work on the same object.
        if (sketch == null) {
            sketch = new MidpointSketch();
            sketch.setMuestraVertices(true);
            sketch.setGeometrias(new ArrayList());
            sketchManager.setSketch(this.action, sketch);
        }
        // Only null values are replaced, so a symbology already set by another tool, such as a
        // polygon one, stays in place.
        if (sketch.getGeometrias() == null) {
            sketch.setGeometrias(new ArrayList());
        }
        if (sketch.getSimbologia() == null) {
            sketch.setSimbologia("symbSketchLineOK");
        }
        if (sketch.getSimbologiaVertice() == null) {
            sketch.setSimbologiaVertice("symbSketchVerticesOK");
        }
        // Re-read from the manager so the flag and notification apply to the object it holds for
        // this action.
        sketch = sketchManager.getSketch(this.action);
        if (sketch instanceof MidpointSketch) {
            ((MidpointSketch) sketch).setShowVertices(true);
            this.pointHandler.onSketchChanged(sketch);
        }
        // Hidden while the tool is active; onDeactivate turns them back on.
        this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
        this.pointHandler.onTouchUp(sketchManager, event);
    }
}
