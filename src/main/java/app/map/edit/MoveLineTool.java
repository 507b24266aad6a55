/*
 * Move tool for line geometries. transformGeometry, overridden from GeodesicMoveAction, shifts a
 * geometry by an x and y offset. A LineString has its coordinates shifted by offsetCoordinates,
 * and a MultiLineString is handled by recursing into each of its lines. A null geometry, or any
 * other geometry type, is left untouched.
 */
package app.map.edit;

import android.content.Context;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;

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

public final class MoveLineTool extends GeodesicMoveAction {

	public static final Log log = LogFactory.getLog(MoveLineTool.class);

	public MoveLineTool(Context context, MapActivity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment,
			LayerTocController layerMenuController, SelectionManager selectionManager,
			Action action) {
		super(context, activity, feedBackView, mapFragment, layerMenuController, selectionManager, action);

		this.itemId = 307311337;
		this.icon = R.drawable.ic_action_moveline;
		this.title = context.getResources().getString(R.string.moveline);
		context.getResources().getString(
				R.string.moveline_description);
	}

	@Override
	public final void transformGeometry(Geometry geometry, double xpos, double ypos) {
		if (geometry == null) {
			return;
		}
		if (geometry instanceof LineString) {
			// xpos and ypos are passed unchanged to offsetCoordinates, which performs the actual
			// shift.
			offsetCoordinates(geometry.getCoordinates(), xpos, ypos);
		} else if (geometry instanceof MultiLineString) {
			MultiLineString multiLineString= (MultiLineString) geometry;
			
			for (int i=0; i<multiLineString.getNumGeometries();i++)
			{
				// Recursing gives every part the same offset; a part that is neither a LineString
				// nor a MultiLineString is skipped.
				transformGeometry(multiLineString.getGeometryN(i), xpos, ypos);
			}
		}
	}

	@Override
	public final void onDeactivate(SketchManager drawer) {
		
	}

}
