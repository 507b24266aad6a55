/*
 * Resizes the first sketch geometry with a two-finger pinch. Each two-pointer onTouchStart
 * measures the distance between the fingers and divides it by the value from the previous event to
 * get a scale factor. It scales the geometry about its centroid in AppConstants.mapSrid and
 * converts the result back to EPSG:4326. onTouchMove turns off the map's own gestures during the
 * pinch, and onTouchEnd turns them back on and resets lastScale; subclasses supply the id and
 * title.
 */
package app.map.edit;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.util.MixedHelpers;

import app.feedback.FeedbackView;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Action to scale a line or polygon.
 *
 */
public abstract class ScaleBaseAction extends SketchToolBase {
	
	public static final Log log = LogFactory.getLog(ScaleBaseAction.class);
	public final CrtdrdMapFragment mapFragment;
	/**
	 * Finger spacing at the previous event; -9999 marks that no pinch is under way, and any value
	 * below -1000 is read that way.
	 */
	public double lastScale = -9999;
	
	public ScaleBaseAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, layerTocController, selectionManager, action);
		icon = R.drawable.ic_action_scaleline;
		this.mapFragment = mapFragment;
	}

	@Override
	public void onTouchStart(SketchManager sketchManager, MotionEvent e) {
		if (e.getPointerCount() == 2){
			Point point0 = new Point(Math.round(e.getX(0)), Math.round(e.getY(0)));
			LatLng position0 = mapFragment.googleMap.getProjection().fromScreenLocation(point0);
			Point point1 = new Point(Math.round(e.getX(1)), Math.round(e.getY(1)));
			LatLng position1 = mapFragment.googleMap.getProjection().fromScreenLocation(point1);
			double numero = MixedHelpers.computeDistanceBetween(position0, position1);
			// The pi/180 factor appears in both scale and lastScale and cancels in the ratio
			// below, so only the relative change in spacing matters.
			double scale = numero*Math.PI/180;
			// On the first event of a pinch the reference equals the current spacing, so the
			// factor is exactly 1.
			if (lastScale < -1000) {
				lastScale = scale;
			}
			// Step factor: spacing going from 100 to 150 gives 1.5, and a next event going from
			// 150 to 120 gives 0.8, so the size after both events is 1.2 times the original.
			double scaleFactor = scale/lastScale;
			Sketch sketch = sketchManager.getSketch(action);
			List<Geometry> geomList = sketch.getGeometrias();
			if (geomList.size() > 0) {
				Geometry geometry = geomList.get(0);
				// The scaling is done in AppConstants.mapSrid coordinates and not in raw
				// longitude/latitude, then converted back to 4326 before it is stored.
				geometry = GeometryUtils.transformGeometry(geometry, 4326, AppConstants.mapSrid);
				// Perform scale
				AffineTransformation at = AffineTransformation.scaleInstance(scaleFactor, scaleFactor, 
						geometry.getCentroid().getX(), geometry.getCentroid().getY());
				// The same factor on both axes keeps the shape's proportions, and the centroid
				// stays fixed.
				geometry = at.transform(geometry);
				geometry = GeometryUtils.transformGeometry(geometry, AppConstants.mapSrid, 4326);
				geomList.set(0, geometry);
			}
			// Updated on every event, so the step factors multiply up over the gesture.
			lastScale = scale;
			refreshAction();
		}
	}

	@Override
	public void onMapPress(LatLng position) {}

	@Override
	public void onMapRelease(LatLng position) {}

	@Override
	public void onTouchMove(SketchManager sketchManager, MotionEvent e) {
		// Stops the map from zooming or panning under the pinch while the geometry is resized.
		mapFragment.disableGestures();
	}

	@Override
	public void onTouchEnd(SketchManager sketchManager, MotionEvent e) {
		mapFragment.enableGestures();
		// Going back to the sentinel makes the next pinch start from its own first spacing.
		lastScale = -9999;
	}

	@Override
	public void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
		refreshAction();
	}

}
