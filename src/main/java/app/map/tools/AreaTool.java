/*
 * Area measuring sub-tool. Touch gestures go to a long-press handler wrapping a MeasureSketchMode,
 * and on activation the sketch held for its action is turned into a polygon. onActivate creates
 * the sketch on first use, hides the map's zoom and my-location controls, closes a line found
 * first in the geometry list into a ring, and notifies the handler. onDeactivate shows the two
 * controls again. The map press and release callbacks do nothing, so map input reaches this tool
 * only through the touch methods.
 */
package app.map.tools;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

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
import map.sketch.tools.LongPressTouchHandler;
import map.sketch.tools.MeasureSketchMode;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Herramienta de medición por area de seleccion
 */
public final class AreaTool extends SketchToolBase {
    public static final Log log = LogFactory.getLog(AreaTool.class);

    /**
     * Handler built once in the constructor around the area sketch mode; it receives every
     * forwarded touch event and, after activation, the sketch.
     */
    public final LongPressTouchHandler tool;
    /**
     * Kept to reach googleMap, whose UI controls are toggled on activate and deactivate.
     */
    public final CrtdrdMapFragment mapFragment;

    public AreaTool(final Context context, final Activity activity, final FeedbackView feedback, final CrtdrdMapFragment mapFragment, final LayerTocController toc, final FeatureSelectionManager actionSelector, final Action action) {
        super(context, activity, feedback, toc, actionSelector, action);
        itemId = 4009_0140;
        icon = R.drawable.ic_action_area;
        title = context.getResources().getString(R.string.getAreaTool_name);
        context.getResources().getString(R.string.getAreaTool_description);

        this.mapFragment = mapFragment;

        this.tool = new LongPressTouchHandler(mapFragment, new MeasureSketchMode(mapFragment, action));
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
        // A sketch already held by the manager may still lack a geometry list; this guarantees one
        // exists before it is read below.
        if (sketch.getGeometrias() == null) sketch.setGeometrias(new ArrayList<Geometry>());

        // Reads the sketch back from the manager, so the rest of the method works on what the
        // manager now holds for this action.
        sketch = manager.getSketch(this.action);
        // Zoom and my-location controls stay hidden while the tool is active; onDeactivate turns
        // both back on.
        this.mapFragment.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.mapFragment.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (sketch != null) {
            final ArrayList<Geometry> geoms = sketch.getGeometrias();
            if ((geoms != null) && (geoms.size() > 0)) {
                final Geometry geom = geoms.get(0);
                // Only a line in first position is handled; a polygon or any other type is left as
                // is and the handler is not notified.
                if (geom instanceof LineString) {
                    final GeometryFactory geometryFactory = new GeometryFactory();
                    final LineString line = (LineString) geom;
                    final Coordinate[] poly = line.getCoordinates();
                    final ArrayList<Coordinate> points = new ArrayList<>(Arrays.asList(poly));
                    // Closes the ring by appending a copy of the first coordinate, so start and
                    // end are equal but separate objects.
                    points.add((Coordinate) points.get(0).clone());
                    // A size of 3 means the line had two points, A and B, giving A,B,A; inserting
                    // another copy of A at index 1 yields A,A,B,A, the four points a JTS
                    // LinearRing needs. Three points A,B,C become A,B,C,A and need no padding.
                    if (points.size() == 3) {
                        points.add(1, (Coordinate) points.get(0).clone());
                    }
                    final Coordinate[] coords = points.toArray(new Coordinate[points.size()]);
                    // A one-point line ends as A,A, too short for a ring, so the geometry stays a
                    // line; the handler is still notified below.
                    if (coords.length >= 4) {
                        final LinearRing ring = geometryFactory.createLinearRing(coords);
                        // Replaces the line in place at index 0 with a polygon without holes;
                        // other geometries in the list are kept.
                        geoms.set(0, geometryFactory.createPolygon(ring, null));
                        sketch.setGeometrias(geoms);

                    }
                    // Passes the sketch to the handler whether or not the conversion happened.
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
