/*
 * Map tool that runs the RenraNex finisher from the configured factory on exactly one selected
 * feature and shows an error toast for any other count. The chosen feature and its layer stay in
 * fields after the call.
 */
package app.map.tools2;

import android.content.Context;
import android.view.ActionMode;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RenraNexAction extends MapTool {

    public static final Log LOG = LogFactory.getLog(RenraNexAction.class);

    /**
     * Set only on the one-feature path and left as they were on every other call, including when a
     * toast is shown.
     */
    public Feature feature;
    public Layer layer;

    public RenraNexAction(Context context, MapActivity activity, FeedbackView feedbackView, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        this.itemId = 4144341;
        this.icon = R.drawable.ic_tool_renranex;
        this.title = context.getResources().getString(R.string.tool_buttons_renranex);
        context.getResources().getString(R.string.tool_buttons_renranex_desc);
        // editEnabled is not set, so it stays false from MapTool.
        this.clickEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;

        this.actionCodes.add(10);
        this.actionCodes.add(20);
        this.actionCodes.add(30);
        this.actionCodes.add(40);
    }

    @Override
    public void performAction(Layer layer, List<Feature> features, ActionMode mode) {
        // A null list returns silently, with no toast.
        if (features == null)
            return;
        // For example, zero or two features show the size error toast and leave feature and layer
        // unchanged.
        if (features.size() != 1) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.operation_error_size), Toast.LENGTH_SHORT).show();
        } else {
            this.feature = features.get(0);
            this.layer = layer;
            // A single null element passes the size check but is then skipped without any message.
            if (this.feature != null) {
                // The feature is copied into a fresh one-element list rather than passing the
                // caller's list on.
                ArrayList selectedFeatures = new ArrayList();
                selectedFeatures.add(this.feature);
                Finisher finisher = ConfiguredFinisherFactory.getInstance(this.context).getRenraNexFinisher(this.layer, this.context, this.activity, this.feedbackView, mode);
                ImportStats stats = new ImportStats();
                stats.notFound = selectedFeatures;
                finisher.doFinish(stats);
            }

        }
    }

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
    public void gestureFinally(boolean active) {

    }

    @Override
    public void gestureFinally() {

    }
}
