/*
 * Deletes one vertex of the sketched polygon at the spot the user touches. On each move event, the
 * screen position goes through the map projection to a latitude and longitude. That point is
 * compared with the vertices PolygonSketchMode lists for the sketch's first geometry. The first
 * vertex close enough is removed through the same PolygonSketchMode, and then refreshAction runs.
 */
package actions;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.SketchToolBase;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.PolygonSketchMode;

/**
 * Removes the vertex of the polygon sketch that is pressed, within the touch radius. The ring
 * rules of PolygonSketchMode apply: a ring keeps at least three corners, and a refused removal
 * shows a toast.
 */
public final class DeleteVertexAction extends SketchToolBase {

    public final CrtdrdMapFragment mapFragment;
    /**
     * Built once with the same fragment and action, so vertex lookup, tolerance and removal all
     * act on the sketch this tool edits.
     */
    public final PolygonSketchMode vertexEditor;

    public DeleteVertexAction(Context context, MapActivity activity, FeedbackView feedbackView,
            CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
            SelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 307390191;
        this.icon = R.drawable.ic_action_discard;
        this.title = context.getResources().getString(R.string.deletevertex);
        this.mapFragment = mapFragment;
        this.vertexEditor = new PolygonSketchMode(mapFragment, action);
    }

    /**
     * The press: the first vertex within the touch radius is removed.
     */
    @Override
    public void onTouchMove(SketchManager drawer, MotionEvent event) {
        // The projection is needed to turn pixels into map coordinates, so an event that arrives
        // before the map exists is dropped.
        if (mapFragment.googleMap == null) {
            return;
        }
        Sketch sketch = drawer.getSketch(action);
        if (sketch == null || sketch.getGeometrias() == null || sketch.getGeometrias().isEmpty()) {
            return;
        }
        // Point takes whole pixels, so the float touch position is rounded; for example, 120.6
        // becomes 121.
        LatLng latLng = mapFragment.googleMap.getProjection().fromScreenLocation(
                new Point(Math.round(event.getX()), Math.round(event.getY())));
        // Only the first geometry in the sketch's list is searched.
        Coordinate[] vertices = vertexEditor.getVertices((Geometry) sketch.getGeometrias().get(0));
        if (vertices == null) {
            return;
        }
        double tolerance = vertexEditor.toleranceDegrees(latLng);
        // JTS puts x first, so longitude goes in x and latitude in y. The vertices must use the
        // same order for the distance to compare like with like.
        Coordinate touched = new Coordinate(latLng.longitude, latLng.latitude);
        // Vertices are tried in array order, and the loop returns at the first hit, so at most one
        // vertex goes per event even when several are in reach. Example: with tolerance 0.0006, a
        // vertex at (-3.7000, 40.4000) and a touch at (-3.7003, 40.4004) are 0.0005 apart in plain
        // degrees, so that vertex is removed.
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].distance(touched) <= tolerance) {
                vertexEditor.removeVertex(i);
                refreshAction();
                return;
            }
        }
    }

    @Override
    public void onTouchStart(SketchManager drawer, MotionEvent event) {
    }

    @Override
    public void onTouchEnd(SketchManager drawer, MotionEvent event) {
    }

    @Override
    public void onMapPress(LatLng point) {
    }

    @Override
    public void onMapRelease(LatLng point) {
    }

    @Override
    public void onDeactivate(SketchManager drawer) {
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase parent, SketchManager drawer) {
    }
}
