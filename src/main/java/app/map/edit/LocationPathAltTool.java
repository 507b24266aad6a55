/*
 * Builds a shape from GPS positions: each position the location service delivers is appended as a
 * vertex to the sketch of the bound action, through a PolygonSketchMode handler. The start and
 * stop variants only swap the menu icon and title. LocationTool decides which variant is shown
 * first, and LocationPathReceiver switches between them as tracking starts and stops.
 */
package app.map.edit;

import com.google.android.gms.maps.model.LatLng;

import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.selection.FeatureSelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.PolygonSketchMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LocationPathAltTool extends LocationTool {

    public static final Log log = LogFactory
            .getLog(LocationPathAltTool.class);

    public LocationPathAltTool(MapActivity context, MapActivity activity,
            MapActivity feedBackView, CrtdrdMapFragment mapFragment,
            LayerTocController layerMenuController, FeatureSelectionManager selectionManager,
            Action action) {
        super(context, activity, feedBackView, layerMenuController, selectionManager, action);

        this.itemId = 1074947490;

        // This is assigned after the superclass constructor, so pathHandler is still null while
        // that constructor runs showStartButton or showStopButton; those overrides must not use
        // it.
        pathHandler = new PolygonSketchMode(mapFragment, action);
    }

    @Override
    public final void onLocationChanged(LatLng currentPosition) {
        // sketchManager is set in LocationTool.onActivate, so positions must not arrive before the
        // tool has been activated.
        final Sketch currentSketch = this.sketchManager.getSketch(action);

        pathHandler.addVertex(currentSketch, currentPosition);
    }

    @Override
    public final void showStartButton() {
        this.icon = R.drawable.ic_action_startpathgps;
        this.title = context.getResources().getString(R.string.locationPathStart);
        context.getResources().getString(R.string.locationPathStart_description);
    }

    @Override
    public final void showStopButton() {
        this.icon = R.drawable.ic_action_stoppathgps;
        this.title = context.getResources().getString(R.string.locationPathStop);
        context.getResources().getString(R.string.locationPathStop_description);
    }
}
