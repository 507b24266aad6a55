/*
 * Closes the first geometry of the action's sketch when activated, by appending its first
 * coordinate to its end when that geometry is a LineString. Other geometry types are written back
 * unchanged, and a missing sketch or an empty geometry list leaves nothing to do. The action is
 * then refreshed and the previous tool restored, so the tool acts once per activation and its
 * touch and map callbacks stay empty.
 */
package app.map.edit;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import app.feedback.FeedbackView;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import map.sketch.tools.SketchTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CloseSketchTool extends SketchToolBase {
    public static final Log LOG = LogFactory.getLog(CloseSketchTool.class);

    public CloseSketchTool(Context context, MapActivity activity, FeedbackView feedbackView, LayerTocController layerController, SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.itemId = 610531133;
        this.icon = R.drawable.ic_action_closesketch;
        this.title = context.getResources().getString(R.string.closesketch);
        String desc = context.getResources().getString(R.string.closesketch_description);
    }

    @Override
    public void onTouchStart(SketchManager sketchManager, MotionEvent event) {}

    @Override
    public void onMapPress(LatLng location) {

    }


    @Override
    public void onMapRelease(LatLng location) {
    }

    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
    }

    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        // A default factory is enough, since it only builds the one new LineString below.
        GeometryFactory geometryFactory = new GeometryFactory();
        Sketch sketch = sketchManager.getSketch(this.action);
        if (sketch != null) {
            List geometries = sketch.getGeometrias();
            // Only index 0 is handled; any further geometries in the list are not touched.
            if (geometries != null && geometries.size() > 0) {
                Geometry geom = (Geometry) geometries.get(0);
                if (geom instanceof LineString) {
                    // Example: coordinates A, B, C become A, B, C, A, a LineString whose first and
                    // last points match.
                    Coordinate[] coords = geom.getCoordinates();
                    ArrayList coordsAList = new ArrayList(Arrays.asList(coords));
                    coordsAList.add(coords[0]);
                    geom = geometryFactory.createLineString((Coordinate[]) coordsAList.toArray(new Coordinate[coordsAList.size()]));
                }
                // Written back into the same slot, replacing the open line with the closed one or
                // storing the unchanged geometry again.
                geometries.set(0, geom);
            }
        }
        // Runs even when there was no sketch or no geometry, then hands control back to the
        // previous tool.
        refreshAction();
        MapActivity.instance.drawTool.restoreTool();
    }


    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
    }
}
