/*
 * Length measuring sub-tool. Touch gestures go to a long-press handler wrapping a LineMeasureTool,
 * and activation turns a polygon left in the action's sketch back into an open line. onActivate
 * creates the sketch on first use, hides the zoom and my-location controls, converts a polygon
 * found first in the geometry list, then notifies the handler. onDeactivate shows the controls
 * again, and the map press and release callbacks do nothing.
 */
package app.map.tools;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;
import app.feedback.FeedbackView;
import app.map.edit.MidpointSketch;
import app.map.edit.SketchToolBase;
import map.sketch.tools.LineMeasureTool;
import map.sketch.tools.LongPressTouchHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LengthTool extends SketchToolBase {
    public static final Log log = LogFactory.getLog(LengthTool.class);

    /**
     * Receives the forwarded touch events and, after a conversion, the changed sketch.
     */
    public final LongPressTouchHandler tool;
    public final CrtdrdMapFragment mapFragment;

    public LengthTool(final Context context, final Activity activity, final FeedbackView feedback, final CrtdrdMapFragment mapFragment, final LayerTocController toc, final FeatureSelectionManager actionSelector, final Action action) {
        super(context, activity, feedback, toc, actionSelector, action);
        itemId = 4009_0139;
        icon = R.drawable.ic_action_length;
        title = context.getResources().getString(R.string.getLengthTool_name);
        context.getResources().getString(R.string.getLengthTool_description);

        this.mapFragment = mapFragment;
        this.tool = new LongPressTouchHandler(mapFragment, new LineMeasureTool(mapFragment, action));
    }

    @Override
    public final void onTouchStart(final SketchManager manager, final MotionEvent event) {
        this.tool.onTouchMove(manager, event);
    }

    @Override
    public final void onMapPress(final LatLng latLng) {

    }

    @Override
    public final void onMapRelease(final LatLng latLng) {

    }

    @Override
    public final void onTouchMove(final SketchManager manager, final MotionEvent event) {
        this.tool.onTouchDown(manager, event);
    }

    @Override
    public final void onDeactivate(final SketchManager manager) {
        this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public final void onActivate(final app.sketch.tools.SketchToolBase mainTool, final SketchManager manager) {
        if (mainTool == null && manager == null) return;
        Sketch sketch = manager.getSketch(this.action);
        // On first activation the action gets a labelled sketch with visible vertices and an
        // empty geometry list.
        if (sketch == null) {
            final MidpointSketch midpointSketch = new MidpointSketch();
            sketch = midpointSketch;
            midpointSketch.setMuestraVertices(true);
            midpointSketch.dirty = true;
            midpointSketch.setGeometrias(new ArrayList<Geometry>());
            manager.setSketch(this.action, sketch);
        }
        // Makes sure a sketch already held by the manager has a geometry list before it is read
        // below.
        if (sketch.getGeometrias() == null) sketch.setGeometrias(new ArrayList<Geometry>());

        sketch = manager.getSketch(this.action);
        // Hidden while the tool is active; onDeactivate restores both controls.
        this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (sketch != null) {
            final ArrayList<Geometry> geoms = sketch.getGeometrias();
            if ((geoms != null) && (geoms.size() > 0)) {
                final Geometry geom = geoms.get(0);
                // Only a polygon in first position is converted; a line or other type is left
                // alone and the handler is not notified.
                if (geom instanceof Polygon) {
                    final GeometryFactory geometryFactory = new GeometryFactory();
                    final Polygon poly = (Polygon) geom;
                    // Only the outer ring is used, so any holes are dropped.
                    final Coordinate[] coords = poly.getExteriorRing().getCoordinates();
                    final ArrayList<Coordinate> points = new ArrayList<>(Arrays.asList(coords));
                    // Strips trailing copies of the start point, using Coordinate.equals, which
                    // compares x and y only. A,B,C,A becomes A,B,C; a padded ring A,A,B,A loses
                    // its last A and stops at A,A,B because B differs from A. The size check keeps
                    // at least two points, so A,A,A,A ends as A,A and still builds a LineString.
                    while ((points.size() > 2) && points.get(0).equals(points.get(points.size() - 1))) {
                        points.remove(points.size() - 1);
                    }
                    // Replaces the polygon in place at index 0; the rest of the list is kept.
                    geoms.set(0, geometryFactory.createLineString(points.toArray(new Coordinate[points.size()])));
                    sketch.setGeometrias(geoms);
                    // The handler hears about the new line only when a polygon was converted.
                    this.tool.onSketchChanged(sketch);
                }
            }
        }
    }

    @Override
    public final void onTouchEnd(final SketchManager manager, final MotionEvent event) {
        this.tool.onTouchUp(manager, event);
    }
}
