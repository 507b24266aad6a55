/*
 * Rotates the first sketch geometry with a two-finger twist. Each two-pointer onTouchStart turns
 * both fingers into LatLng positions and takes the heading between them in radians. It then
 * rotates the geometry about its centroid by the change since the previous event, working in
 * AppConstants.mapSrid and converting back to EPSG:4326. onTouchMove turns off the map's own
 * gestures while the twist runs. onTouchEnd turns them back on and resets lastAngle so the next
 * twist starts fresh.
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
 * Action to rotate a line or polygon.
 *
 */
public abstract class RotateBaseAction extends SketchToolBase {
	
	public static final Log log = LogFactory.getLog(RotateBaseAction.class);
	public final CrtdrdMapFragment mapFragment;
	/**
	 * Heading between the fingers at the previous event, in radians; -9999 marks that no twist is
	 * under way, and any value below -1000 is read that way.
	 */
	public double lastAngle = -9999;
	
	public RotateBaseAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, layerTocController, selectionManager, action);
		icon = R.drawable.ic_action_moveline;
		title = androidContext.getResources().getString(R.string.rotateline);
		androidContext.getResources().getString(R.string.rotateline_description);
		this.mapFragment = mapFragment;
	}
	
	@Override
	public void onTouchStart(SketchManager sketchManager, MotionEvent e) {
		// Get the touch position
		if (e.getPointerCount() == 2){
			Point point0 = new Point(Math.round(e.getX(0)), Math.round(e.getY(0)));
			LatLng position0 = mapFragment.googleMap.getProjection().fromScreenLocation(point0);
			Point point1 = new Point(Math.round(e.getX(1)), Math.round(e.getY(1)));
			LatLng position1 = mapFragment.googleMap.getProjection().fromScreenLocation(point1);
			double numero = MixedHelpers.computeHeading(position0, position1);
			// The heading comes in degrees; multiplying by pi/180 gives the radians
			// AffineTransformation expects.
			double tangenteInverso = numero*Math.PI/180;
			// On the first event of a twist the reference is set to the current angle, so the
			// first rotation is zero.
			if (lastAngle < -1000) {
				lastAngle = tangenteInverso;
			}
			Sketch sketch = sketchManager.getSketch(action);
			List<Geometry> geomList = sketch.getGeometrias();
			if (geomList.size() > 0) {
				Geometry geometry = geomList.get(0);
				// The rotation is done in AppConstants.mapSrid coordinates and not in raw
				// longitude/latitude, then converted back to 4326 before it is stored.
				geometry = GeometryUtils.transformGeometry(geometry, 4326, AppConstants.mapSrid);
				// Perform rotation
				AffineTransformation at = new AffineTransformation();
				// Heading grows clockwise while a positive JTS rotation is counter-clockwise, so
				// last minus current turns the shape the way the fingers turned: a heading going
				// from 30° to 40° gives -10°, a clockwise turn of 10° about the centroid when y
				// points north.
				at.rotate(lastAngle - tangenteInverso, geometry.getCentroid().getX(), geometry.getCentroid().getY());
				geometry = at.transform(geometry);
				geometry = GeometryUtils.transformGeometry(geometry, AppConstants.mapSrid, 4326);
				// The transformed geometry replaces the first entry of the sketch's list.
				geomList.set(0, geometry);
			}
			// Updated on every event, so each rotation is a small step and the steps add up over
			// the gesture.
			lastAngle = tangenteInverso;
			refreshAction();
		}
	}

	@Override
	public void onMapPress(LatLng position) {}

	@Override
	public void onMapRelease(LatLng position) {}

	@Override
	public void onTouchMove(SketchManager sketchManager, MotionEvent e) {
		// Stops the map from panning or turning under the fingers while the geometry is twisted.
		mapFragment.disableGestures();
	}

	@Override
	public void onTouchEnd(SketchManager sketchManager, MotionEvent e) {
		mapFragment.enableGestures();
		// Going back to the sentinel makes the next twist start from its own first angle and not
		// from this one's last.
		lastAngle = -9999;
	}

	@Override
	public void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
		refreshAction();
	}


}
