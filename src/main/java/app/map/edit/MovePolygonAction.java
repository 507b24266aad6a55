/*
 * Geodesic move tool for polygon sketches: it sets its menu id, icon and title, and its
 * transformGeometry shifts every ring of a polygon, or of each polygon inside a multipolygon, by
 * the same distance and bearing through offsetCoordinates.
 */
package app.map.edit;

import android.content.Context;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Action to move a polygon aware of the planet's curvature.
 *
 */
public final class MovePolygonAction extends GeodesicMoveAction {
	
	public static final Log log = LogFactory.getLog(MovePolygonAction.class);

	public MovePolygonAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, mapFragment, layerTocController, selectionManager, action);
		itemId = 307370117;
		icon           = R.drawable.ic_action_moveline;
		title               = androidContext.getResources().getString(R.string.movepolygon);
		androidContext.getResources().getString(R.string.movepolygon_description);
	}

	@Override
	public void transformGeometry(Geometry geometry, double distance, double bearing) {
		if (geometry == null) return;
		// The exterior ring and every hole get the same offset, so the holes keep their place
		// relative to the shell.
		if (geometry instanceof Polygon) {
			Polygon poly = (Polygon) geometry;
			offsetCoordinates(poly.getExteriorRing().getCoordinates(), distance, bearing);
			for (int i = 0; i < poly.getNumInteriorRing(); i++) {
				LineString hole = poly.getInteriorRingN(i);
				offsetCoordinates(hole.getCoordinates(), distance, bearing);
			}
		} else if (geometry instanceof MultiPolygon) {
			// Each member polygon goes through the same method with the same offset; geometry
			// types other than Polygon and MultiPolygon fall through both branches and are left
			// unchanged.
			MultiPolygon mp = (MultiPolygon) geometry;
			for (int i = 0; i < mp.getNumGeometries(); i++) {
				transformGeometry(mp.getGeometryN(i), distance, bearing);
			}
		}
	}

	/**
	 * Deactivation does nothing; the only state this tool keeps is lastLatLng, which the next
	 * press overwrites.
	 */
	@Override
	public void onDeactivate(SketchManager sketchManager) {}

}
