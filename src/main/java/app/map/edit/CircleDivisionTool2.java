/*
 * Circle-division tool variant that takes plain Context, FeedbackView and SelectionManager
 * arguments and passes them to CircleDivisionTool unchanged. It uses the same item id, icon and
 * title as CircleDivisionActivityTool.
 */
package app.map.edit;

import android.content.Context;

import app.feedback.FeedbackView;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CircleDivisionTool2 extends CircleDivisionTool {
    public static final Log LOG= LogFactory.getLog(CircleDivisionTool2.class);

    public CircleDivisionTool2(Context context, MapActivity activity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, mapFragment, layerController, selectionManager, action);
        this.itemId = 60273612;
        this.icon = R.drawable.ic_action_circle;
        this.title = context.getResources().getString(R.string.tool_buttons_circledivision);
        String desc = context.getResources().getString(R.string.tool_buttons_circledivision_desc);
    }

    /**
     * An empty override, so leaving this tool skips whatever deactivation work CircleDivisionTool
     * would do.
     */
    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }
}
