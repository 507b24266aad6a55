/*
 * Map tool that opens a die-cut dialog for the selected features instead of running a finisher
 * directly. It answers only action codes 20 and 30, and its gesture and stop hooks are empty.
 */
package app.map.tools2;

import app.dialog.DieCutEntityDialog;

import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.layer.LayerTocController;
import app.listeners.MapActivity;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DieCutAction extends MapTool {

    public static final Log LOG = LogFactory.getLog(DieCutAction.class);

    /**
     * Kept to pass to the dialog, which receives it along with the action mode and feature list.
     */
    public final CrtdrdMapFragment mapFragment;

    public DieCutAction(Context context, MapActivity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        this.mapFragment = mapFragment;
        this.itemId = 413417;
        this.icon = R.drawable.ic_action_diecut;
        this.title = context.getResources().getString(R.string.tool_buttons_diecut);
        context.getResources().getString(R.string.tool_buttons_diecut_desc);
        this.clickEnabled = true;
        this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        // Code 10 is not registered, unlike CopyAction and DeleteAction.
        this.actionCodes.add(20);
        this.actionCodes.add(30);
    }

    @Override
    public void performAction(Layer layer, List<Feature> features, ActionMode mode) {
        // The feature list goes to the dialog as given, with no null or size check.
        new DieCutEntityDialog(this.context, this.feedbackView, this.mapFragment, mode, features).show();
    }

    /**
     * Like the other tools these always report true, independent of the flags.
     */
    public boolean isClickEvent() {
        return true;
    }

    public boolean isMapEvent() {
        return true;
    }

    public boolean gestureFinished() {
        return true;
    }

    public void stopAction() {
    }

    @Override
    public void gestureFinally(boolean active) {

    }

    @Override
    public void gestureFinally() {

    }
}
