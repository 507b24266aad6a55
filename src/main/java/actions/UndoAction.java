/*
 * Resets the sketch's first geometry to a copy of the geometry of the first feature in the parent
 * tool's layer items, then calls restoreTool. The geometry it replaces is parked in the public
 * undone field, where a RedoAction in the same parent reads it back and clears it.
 */
package actions;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Geometry;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.SketchToolBase;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

/**
 * Puts back in the sketch the geometry of the feature being edited, as it was when the edit began.
 * The geometry it replaces is kept in undone for RedoAction. Then the previous tool comes back.
 */
public final class UndoAction extends SketchToolBase {

    public final CrtdrdMapFragment mapFragment;
    /**
     * Sketch geometry taken away by the last undo, or null.
     */
    public Geometry undone;

    public UndoAction(Context context, MapActivity activity, FeedbackView feedbackView,
            CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
            SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 833073146;
        this.icon = R.drawable.ic_action_undo;
        this.title = context.getResources().getString(R.string.undo);
        this.mapFragment = mapFragment;
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase parent, SketchManager drawer) {
        Sketch sketch = drawer.getSketch(action);
        // All four checks must pass. With no sketch geometry or no layer items, nothing changes,
        // undone keeps its old value, and only restoreTool runs.
        if (sketch != null && sketch.getGeometrias() != null && !sketch.getGeometrias().isEmpty()
                && parent.layerItems != null && !parent.layerItems.isEmpty()) {
            Feature feature = parent.layerItems.get(0);
            // Each undo overwrites undone, so it holds only the geometry from the latest undo. Two
            // undos in a row leave it holding the copy that the first undo put in.
            undone = sketch.getGeometrias().get(0);
            // Cloning gives the sketch its own copy, so later vertex edits on the sketch leave the
            // feature's geometry as it was, and a later undo starts again from the same shape.
            sketch.getGeometrias().set(0, (Geometry) feature.getGeometry().clone());
            refreshAction();
        }
        // Called on every activation, including when the checks failed and nothing was replaced.
        MapActivity.instance.drawTool.restoreTool();
    }

    @Override
    public void onTouchMove(SketchManager drawer, MotionEvent event) {
    }

    @Override
    public void onTouchStart(SketchManager drawer, MotionEvent event) {
    }

    @Override
    public void onTouchEnd(SketchManager drawer, MotionEvent event) {
    }

    @Override
    public void onMapPress(LatLng point) {
    }

    @Override
    public void onMapRelease(LatLng point) {
    }

    @Override
    public void onDeactivate(SketchManager drawer) {
    }
}
