package app.map.edit;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.menu.BaseMenuAction;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;

/**
 * Base for map edit tools. Each tool receives touch, map press and activation callbacks and acts
 * on one shared Action.
 */
public abstract class SketchToolBase extends BaseMenuAction {

    public final Action action;

    public SketchToolBase(Context context, Activity activity, FeedbackView feedbackView, LayerTocController layerTocController, SelectionManager selManager, Action action) {
        super(context, activity, feedbackView, layerTocController, selManager);
        this.action = action;
    }

    /**
     * Does nothing by default. Subclasses override it when they have state to reset.
     */
    public void onReset() {

    }

    /**
     * Only a sketch tool (app.sketch.tools.SketchToolBase) can refresh the map. Other action types are left alone.
     */
    public final void refreshAction() {
        if (action instanceof app.sketch.tools.SketchToolBase) {
            ((app.sketch.tools.SketchToolBase) action).refreshMap();
        }
    }

    /**
     * TouchLayout calls it for every move of a touch (ACTION_MOVE).
     */
    public abstract void onTouchStart(SketchManager drawer, MotionEvent event);

    public abstract void onMapPress(LatLng point);

    public abstract void onMapRelease(LatLng point);

    /**
     * TouchLayout calls it when a touch goes down (ACTION_DOWN).
     */
    public abstract void onTouchMove(SketchManager drawer, MotionEvent event);

    public abstract void onDeactivate(SketchManager drawer);

    /**
     * drawer is the sketch manager the tool works on while it is active.
     */
    public abstract void onActivate(app.sketch.tools.SketchToolBase parent, SketchManager drawer);

    public abstract void onTouchEnd(SketchManager drawer, MotionEvent event);

}
