/*
 * Map tool that copies the selected features. It registers action codes 10, 20 and 30 and hands
 * the features to the copy finisher from the configured factory. The map fragment is kept only to
 * pass on to that finisher, and the gesture and stop hooks do nothing.
 */
package app.map.tools2;

import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CopyAction extends MapTool {

    public static final Log LOG = LogFactory.getLog(CopyAction.class);

    public final CrtdrdMapFragment mapFragment;


    public CopyAction(Context context, MapActivity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController controller, SelectionManager manager) {
        super(context, activity, feedbackView, controller, manager);
        this.mapFragment = mapFragment;
        this.itemId = 307148;
        this.icon = R.drawable.ic_action_copy;
        this.title = context.getResources().getString(R.string.tool_buttons_copy);
        context.getResources().getString(R.string.tool_buttons_copy_desc);
        this.clickEnabled = true;
        this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        // Subclasses append to actionCodes after super has created the empty list. Copy leaves out
        // code 40, which DeleteAction and RenraNexAction add.
        this.actionCodes.add(10);
        this.actionCodes.add(20);
        this.actionCodes.add(30);
    }

    @Override
    public void performAction(Layer layer, List<Feature> features, ActionMode mode) {
        Finisher finisher = ConfiguredFinisherFactory.getInstance(this.context).getCopyFinisher(layer, this.context, this.activity, this.feedbackView, this.mapFragment, mode);
        ImportStats stats = new ImportStats();
        // Features travel in stats.errors here, whereas DeleteAction, ExplodeAction and
        // RenraNexAction use stats.notFound. A null list is passed on without the early return
        // those tools have.
        stats.errors = features;
        finisher.doFinish(stats);
    }

    /**
     * All three checks return true regardless of the enabled flags set in the constructor.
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
