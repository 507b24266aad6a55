/*
 * Moves the first geometry of the action's sketch across the globe, following the finger. Map
 * presses, map releases and touch moves record the latest touch position in lastLatLng. Each
 * onTouchStart turns the new screen point into a LatLng and measures distance and heading from
 * lastLatLng. It passes them to the subclass's transformGeometry, then stores the new point and
 * refreshes the action. offsetCoordinates does the spherical arithmetic that subclasses apply to
 * each coordinate array.
 */
package app.map.edit;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.util.MixedHelpers;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Action to move a line or polygon aware of the planet's curvature.
 *
 */
public abstract class GeodesicMoveAction extends SketchToolBase {
	
	public static final Log log = LogFactory.getLog(GeodesicMoveAction.class);
	public final CrtdrdMapFragment mapFragment;
	/**
	 * Geographic position of the previous touch event, which is the reference point for the next
	 * displacement; press, release, move and start events all overwrite it.
	 */
	public LatLng lastLatLng;
	
	public GeodesicMoveAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, layerTocController, selectionManager, action);
		this.mapFragment = mapFragment;
	}

	@Override
	public void onTouchMove(SketchManager sketchManager, MotionEvent e) {
		// Get the touch position
		GoogleMap googleMap = mapFragment.googleMap;
		// Without a map there is no projection to turn pixels into coordinates, so the event is
		// dropped and lastLatLng keeps its previous value.
		if (googleMap == null) {
			return;
		}
		Projection proj = googleMap.getProjection();
		// MotionEvent reports fractional pixel positions, and they are rounded because Point holds
		// ints.
		Point point = new Point(Math.round(e.getX()), Math.round(e.getY()));
		lastLatLng = proj.fromScreenLocation(point);
	}
	
	@Override
	public void onTouchEnd(SketchManager sketchManager, MotionEvent e) {}

	@Override
	public void onTouchStart(SketchManager sketchManager, MotionEvent e) {
		// Get the touch position
		GoogleMap googleMap = mapFragment.googleMap;
		if (googleMap == null) {
			return;
		}
		Projection proj = googleMap.getProjection();
		Point point = new Point(Math.round(e.getX()), Math.round(e.getY()));
		LatLng latLng = proj.fromScreenLocation(point);
		if (sketchManager != null && latLng != null) {
			// Distance and heading run from the previous touch to this one, so each event applies
			// only the step since the last, and the steps add up to the whole drag.
			double distance = MixedHelpers.computeDistanceBetween(lastLatLng, latLng);
			double bearing  = MixedHelpers.computeHeading(lastLatLng, latLng);
			Sketch sketch = sketchManager.getSketch(action);
			List<Geometry> geomList = sketch.getGeometrias();
			// Only the first geometry of the sketch is moved; an empty list moves nothing, but
			// lastLatLng is still updated below.
			if (geomList.size() > 0) {
				Geometry geometry = geomList.get(0);
				transformGeometry(geometry, distance, bearing);
			}
		}
		// Stored even when nothing moved, so the next event measures from this point and not from
		// an older one.
		lastLatLng = latLng;
		refreshAction();
	}

	/**
	 * Implementations pick which geometry types they move and call offsetCoordinates on their
	 * coordinate arrays, changing the geometry in place.
	 */
	public abstract void transformGeometry(Geometry geometry, double distance, double bearing);
	
	/**
	 * Transform a list of coordinates, based on an orthodromic line from the initial point
	 */
	public static void offsetCoordinates(Coordinate[] coordinates, double distance, double bearing) {
    	if (coordinates == null) return;
		for (int i = 0; i < coordinates.length; i++) {
			Coordinate odl = coordinates[i];
			// x is read as longitude and y as latitude, the reverse of LatLng's argument order.
			LatLng latLng = new LatLng(odl.y, odl.x);
			
			// Destination-point formula on a sphere of radius 6371009 metres: the distance becomes
			// an angle at the centre, and lat2/lon2 are where a great circle starting at (lat1,
			// lon1) with the given bearing in degrees ends. Example: 1000 m at bearing 90 from (0,
			// 0) gives an angle of about 1.5696e-4 rad, lat2 = 0 and lon2 ≈ 0.008993°.
			double angularDistance = distance / 6371009;
			double trueCourse = Math.toRadians(bearing);
	    	double lat1 = Math.toRadians(latLng.latitude);
	    	double lon1 = Math.toRadians(latLng.longitude);
	
	    	double lat2 = Math.asin(Math.sin(lat1)*Math.cos(angularDistance) + 
	    	       Math.cos(lat1)*Math.sin(angularDistance)*Math.cos(trueCourse));
	    	double lon2 = lon1 + Math.atan2(Math.sin(trueCourse)*Math.sin(angularDistance)*Math.cos(lat1), 
	    	               Math.cos(angularDistance)-Math.sin(lat1)*Math.sin(lat2));
	    	
	    	// Passing through LatLng clamps latitude and wraps longitude into LatLng's ranges
	    	// before the values are written back into the same Coordinate objects.
	    	LatLng result = new LatLng (Math.toDegrees(lat2), Math.toDegrees(lon2));
	    	coordinates[i].x = result.longitude;
	    	coordinates[i].y = result.latitude;
		}
	}
	
	@Override
	public void onMapPress(LatLng position) {
		// A press sets the reference point, so the first displacement is measured from where the
		// finger went down.
		lastLatLng = position;
	}

	@Override
	public void onMapRelease(LatLng position) {
		lastLatLng = position;
	}

	@Override
	public void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
		refreshAction();
	}


}
