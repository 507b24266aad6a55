/*
 * Divides selected features with a circle. The circle sub-tools registered in the constructor pass
 * two LatLng points back through the SketchHandler methods: a centre and a point on the rim.
 * updateSketch turns them into a sketch whose first geometry is the circle ring as a line string
 * and whose second is the radius line, both back in SRID 4326. The inherited CutLineTool logic
 * then validates that sketch, labels the pieces and cuts the features with its first geometry.
 * updateSketch fills only an empty geometry list, so clearSketch must run before it whenever a
 * point changes.
 */
package app.sketch.tools;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.presenter.EditPresenter;
import app.feedback.FeedbackView;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.map.edit.CircleDivisionTool2;
import app.map.edit.GpsCircleCenterTool;
import app.map.edit.CircleRadiusGpsTool;
import app.map.edit.SetCircleCenterTool;
import app.map.edit.SetCircleRadiusTool;
import app.map.edit.TwoFingerCircleTool;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CircleDivisionTool extends CutLineTool implements SketchHandler {

	public static final Log LOG = LogFactory.getLog(CircleDivisionTool.class);

	/**
	 * Circle centre, set through setStartPoint; while it is null updateSketch draws nothing.
	 */
	public LatLng startPoint;

	/**
	 * Point on the rim; while it is null updateSketch reuses the centre coordinate, so the radius
	 * comes out zero.
	 */
	public LatLng endPoint;

	public CircleDivisionTool(final Context context, final MapActivity activity,
			final FeedbackView feedbackView, final CrtdrdMapFragment mapFragment, final LayerTocController layerToc,
			final SelectionManager selectionManager,
			final SketchManager sketchManager, final EditPresenter editPresenter) {
		super(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
				sketchManager, editPresenter);

		itemId = 41754568;
		icon = R.drawable.ic_action_circle;


		title = context.getResources().getString(R.string.tool_buttons_circledivision);
		context.getResources().getString(R.string.tool_buttons_circledivision_desc);
		clickEnabled = true;
		editEnabled = true;
		mapEnabled = true;
		gestureEnabled = true;

		actionCodes.add(30);

		// Main tool; it gets this instance as its circle helper so it can report points back here.
		final CircleDivisionTool2 circleDivisionTool = new CircleDivisionTool2(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		circleDivisionTool.circleHelper = this;
		mainTool = circleDivisionTool;
		tools.add(circleDivisionTool);

		// Each sub-tool below receives this instance in two arguments, so the points they set land
		// in startPoint and endPoint through the SketchHandler methods.
		final SetCircleCenterTool setCircleCenterTool = new SetCircleCenterTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this, this);
		tools.add(setCircleCenterTool);

		final SetCircleRadiusTool setCircleRadiusTool = new SetCircleRadiusTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this, this);
		tools.add(setCircleRadiusTool);

		final TwoFingerCircleTool twoFingerCircleTool = new TwoFingerCircleTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this, this);
		tools.add(twoFingerCircleTool);


		final GpsCircleCenterTool gpsCircleCenterTool = new GpsCircleCenterTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this, this);
		tools.add(gpsCircleCenterTool);

		final CircleRadiusGpsTool circleRadiusGpsTool = new CircleRadiusGpsTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this, this);
		tools.add(circleRadiusGpsTool);

		final PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(previousExtentAction);

		final NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(nextExtentAction);


	}

	@Override
	public final void clearSketch(final SketchManager sketchManager) {
		// Empties the geometry list in place rather than dropping the sketch, which lets the next
		// updateSketch rebuild the circle from the current points.
		if (sketchManager.getSketch(this) != null) {
			sketchManager.getSketch(this).getGeometrias().clear();
		}
	}

	@Override
	public final void setEndPoint(final LatLng point) {
		endPoint = point;
	}

	@Override
	public final void updateSketch(final SketchManager sketchManager) {
		if (startPoint != null) {

			final Coordinate c1 = new Coordinate(startPoint.longitude, startPoint.latitude);
			// With no rim point yet, c2 is the very same Coordinate object as c1.
			final Coordinate c2 = (endPoint != null) ? new Coordinate(endPoint.longitude
					, endPoint.latitude) : c1;
			final GeometryFactory fact = new GeometryFactory();

			// Creates and registers a sketch on first use, under the same key
			// CutLineTool.performAction uses.
			Sketch sketch = sketchManager.getSketch(this);
			if (sketch == null) {
				sketch = new Sketch();
				sketch.setGeometrias(new ArrayList<Geometry>());
				sketchManager.setSketch(this, sketch);
			}
			// Reset de las propiedades del sketch a poligono
			if (sketch.getGeometrias() == null) {
				sketch.setGeometrias(new ArrayList<Geometry>());
			}
			if (sketch.getSimbologia() == null) {
				sketch.setSimbologia("symbSketchPolygonOK");
			}
			sketch.setMuestraVertices(false);

			sketch = sketchManager.getSketch(this);
			final ArrayList<Geometry> geometrias = sketch.getGeometrias();
			// Only an empty list is filled; a sketch that already holds geometry is left
			// untouched, so callers clear it first.
			if (geometrias.size() == 0) {

				// The centre is projected from SRID 4326 to the metric SRID so that distance and
				// circle size are measured in metric units rather than degrees.
				final Point p1 = (Point) GeometryUtils.transformGeometry(fact.createPoint(c1),
						4326, AppConstants.METRIC_SRID);
				final Point rawP2 = fact.createPoint(c2);
				final Point p2 = (Point) GeometryUtils.transformGeometry(rawP2,
						4326, AppConstants.METRIC_SRID);
				// c1 now holds projected coordinates and serves as the centre passed to
				// createCircle.
				c1.x = p1.getX();
				c1.y = p1.getY();
				c2.x = rawP2.getX();
				c2.y = rawP2.getY();

				final double radius = p1.distance(p2);
				// One vertex per whole unit of radius, with a minimum of 10: a radius of 3.7 gives
				// 10 vertices, and a radius of 250.9 gives 250.
				final int vertices = (((int)radius < 10) ? 10 : (int)radius);
				final Geometry circle = GeometryUtils.transformGeometry(
						es.vellanor.ita.crtcyl.util.GeometryUtils.createCircle(radius, vertices, c1),
						AppConstants.METRIC_SRID, 4326);
				// The ring is stored as a line string and kept at index 0, because CutLineTool
				// cuts with the first sketch geometry.
				geometrias.add(fact.createLineString(circle.getCoordinates()));
				if (p2 != null) {
					// The radius line from centre to rim is built in metric coordinates and
					// transformed back to 4326, becoming geometry 1.
					final Geometry lineString = GeometryUtils.transformGeometry(
							es.vellanor.ita.crtcyl.util.GeometryUtils.createLineString2(p1.getCoordinate(),
									p2.getCoordinate()), AppConstants.METRIC_SRID, 4326);

					geometrias.add(lineString);
				}
			}
			sketch.setGeometrias(geometrias);
		}
	}

	@Override
	public final void setStartPoint(final LatLng point) {
		startPoint = point;
	}
}
