/*
 * Base class for the map editing tools. It holds the enabled flags and the list of action codes a
 * tool answers, and leaves performAction to each subclass.
 */
package app.map.tools2;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;

import app.menu.BaseMenuAction;
import app.layer.LayerTocController;

import app.feedback.FeedbackView;

import java.util.ArrayList;
import java.util.List;

public abstract class MapTool extends BaseMenuAction implements Action {

    /**
     * All four flags start false, and each subclass turns on the ones it needs in its constructor.
     */
    public boolean clickEnabled = false;
    public boolean editEnabled = false;
    public boolean mapEnabled = false;
    public boolean gestureEnabled = false;
    public final ArrayList<Integer> actionCodes;

    public MapTool(Context context, Activity activity, FeedbackView feedbackView, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        // Created empty before any subclass constructor body runs, so subclasses can add codes
        // right after super.
        this.actionCodes = new ArrayList<>();
    }

    public abstract void performAction(Layer layer, List<Feature> features, ActionMode mode);

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void reset() {

    }
}
