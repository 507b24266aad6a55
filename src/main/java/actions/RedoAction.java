/*
 * Puts back the sketch geometry that an UndoAction in the same parent tool set last took away,
 * then calls restoreTool. The two classes share state only through UndoAction's public undone
 * field, which this class reads and then clears.
 */
package actions;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.SketchToolBase;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

/**
 * Puts back in the sketch the geometry that the UndoAction of the same tool took away, once. Then
 * the previous tool comes back.
 */
public final class RedoAction extends SketchToolBase {

    public final CrtdrdMapFragment mapFragment;

    public RedoAction(Context context, MapActivity activity, FeedbackView feedbackView,
            CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
            SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 833073147;
        this.icon = R.drawable.ic_action_history;
        this.title = context.getResources().getString(R.string.redo);
        this.mapFragment = mapFragment;
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase parent, SketchManager drawer) {
        Sketch sketch = drawer.getSketch(action);
        // Every UndoAction in the parent's tools is checked, not only the first. Each one holding
        // a geometry writes slot 0 in turn, so with two such tools the later one in the list wins.
        for (Object tool : parent.tools) {
            if (tool instanceof UndoAction) {
                UndoAction undo = (UndoAction) tool;
                if (undo.undone != null && sketch != null && sketch.getGeometrias() != null
                        && !sketch.getGeometrias().isEmpty()) {
                    sketch.getGeometrias().set(0, undo.undone);
                    // Clearing undone makes a second redo do nothing until another undo saves a
                    // geometry.
                    undo.undone = null;
                    refreshAction();
                }
            }
        }
        // restoreTool runs whether or not anything was put back, so a redo with nothing to restore
        // leaves the same way.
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
