/*
 * Circle-division tool variant that sets only its own toolbar entry, with item id, circle icon and
 * title from resources, and leaves the rest of the behaviour to CircleDivisionTool. Its
 * constructor passes all arguments straight to the superclass.
 */
package app.map.edit;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CircleDivisionActivityTool extends CircleDivisionTool {
    public static final Log LOG = LogFactory.getLog(CircleDivisionActivityTool.class);

    public CircleDivisionActivityTool(MapActivity context, MapActivity activity, MapActivity feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, FeatureSelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, mapFragment, layerController, selectionManager, action);
        this.itemId = 60273612;
        this.icon = R.drawable.ic_action_circle;
        this.title = context.getResources().getString(R.string.tool_buttons_circledivision);
        String desc = context.getResources().getString(R.string.tool_buttons_circledivision_desc);
    }

    /**
     * An empty override, so deactivating this tool runs none of the inherited deactivation code.
     */
    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }
}
