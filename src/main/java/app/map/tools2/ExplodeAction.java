/*
 * Map tool that explodes the selected features through an ExplodeFinisher built directly here
 * rather than taken from the configured finisher factory. It answers only action code 30.
 */
package app.map.tools2;

import android.content.Context;
import android.view.ActionMode;

import app.edit.ExplodeFinisher;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;

import app.finisher.ImportStats;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ExplodeAction extends MapTool {

    public static final Log LOG = LogFactory.getLog(ExplodeAction.class);

    public ExplodeAction(Context context, MapActivity activity, FeedbackView feedbackView, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        this.itemId = 30710437;
        this.icon = R.drawable.ic_action_split;
        this.title = context.getResources().getString(R.string.tool_buttons_explode);
        context.getResources().getString(R.string.tool_buttons_explode_desc);
        // editEnabled and mapEnabled are not set, so they keep MapTool's false defaults, although
        // isMapEvent still returns true.
        this.clickEnabled = true;
        this.gestureEnabled = true;
        this.actionCodes.add(30);
    }

    @Override
    public void performAction(Layer layer, List<Feature> features, ActionMode mode) {
        // A null list returns early; otherwise the whole list goes into stats.notFound with no
        // size check.
        if (features == null)
            return;
        // A fresh finisher per call means no state is shared between explode operations.
        ExplodeFinisher finisher = new ExplodeFinisher(this.context, this.activity, this.feedbackView, mode);
        ImportStats stats = new ImportStats();
        stats.notFound = features;
        finisher.doFinish(stats);
    }

    /**
     * Each hook is fixed: the three checks return true and the stop and gesture hooks do nothing.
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
    public void stopAction() {
    }

    @Override
    public void gestureFinally(boolean value) {

    }

    @Override
    public void gestureFinally() {

    }
}
