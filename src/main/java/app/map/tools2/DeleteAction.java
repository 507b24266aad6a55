/*
 * Map tool that deletes the selected features by passing them to the delete finisher from the
 * configured factory. It is enabled for click, edit, map and gesture use, answers codes 10 through
 * 40, and its stop and gesture hooks are empty.
 */
package app.map.tools2;

import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeleteAction extends MapTool {

    public static final Log LOG = LogFactory.getLog(DeleteAction.class);

    /**
     * Unlike CopyAction it needs no map fragment, since getDeleteFinisher is called without one.
     */
    public DeleteAction(Context context, MapActivity activity, FeedbackView feedbackView, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        this.itemId = 4313731;
        this.icon = R.drawable.ic_action_discard;
        this.title = context.getResources().getString(R.string.tool_buttons_delete);
        context.getResources().getString(R.string.tool_buttons_delete_desc);
        this.clickEnabled = true;
        this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        // Registers all four codes, like RenraNexAction.
        this.actionCodes.add(10);
        this.actionCodes.add(20);
        this.actionCodes.add(30);
        this.actionCodes.add(40);
    }

    @Override
    public void performAction(Layer layer, List<Feature> features, ActionMode mode) {
        // A null list ends the call before any finisher is built, while an empty list is still
        // passed on.
        if (features == null)
            return;

        // A new finisher and ImportStats are created per call, so nothing carries over between
        // deletions.
        Finisher finisher = ConfiguredFinisherFactory.getInstance(this.context).getDeleteFinisher(layer, this.context, this.activity, this.feedbackView, mode);
        ImportStats stats = new ImportStats();
        // The whole list goes in stats.notFound with no size limit, unlike RenraNexAction, which
        // requires exactly one feature.
        stats.notFound = features;
        finisher.doFinish(stats);


    }

    /**
     * These return true no matter which of the enabled flags are set.
     */
    @Override
    public boolean isClickEvent() {
        return true;
    }

    @Override
    public boolean isMapEvent() {
        return true;
    }

    @Override
    public boolean gestureFinished() {
        return true;
    }

    @Override
    public void gestureFinally(boolean value) {
    }

    @Override
    public void gestureFinally() {
    }

    /**
     * Nothing is held between calls, so stopping has no state to clear.
     */
    @Override
    public void stopAction() {

    }
}
