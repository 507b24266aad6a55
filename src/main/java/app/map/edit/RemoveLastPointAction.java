/*
 * One-shot tool that deletes the last vertex of the sketch and then hands control back through
 * restoreTool. Every touch and map callback is empty, and all the work happens in onActivate.
 * There it picks a vertex helper that matches the kind of sketch tool behind the action and asks
 * it for the vertices of the first sketch geometry and the index of the last one. It removes that
 * vertex and finally calls restoreTool on the shared drawTool.
 */
package app.map.edit;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.sketch.tools.LineSketchTool;
import app.sketch.tools.PolygonSketchTool;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import map.sketch.tools.LineCutTool;
import map.sketch.tools.PolygonSketchMode;
import map.sketch.tools.SketchTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RemoveLastPointAction extends SketchToolBase {
	
	public static final Log log = LogFactory.getLog(RemoveLastPointAction.class);
	public final CrtdrdMapFragment mapFragment;

	public RemoveLastPointAction(Context androidContext,
			MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, 
			Action action) {
		super(androidContext, mapActivity, feedbackView, layerTocController, selectionManager, action);
		itemId = 833073145;
		icon = R.drawable.ic_action_undo;
		title = androidContext.getResources().getString(R.string.removelastpoint);
		androidContext.getResources().getString(R.string.removelastpoint_description);
		this.mapFragment = mapFragment;
	}

	@Override
	public void onTouchStart(SketchManager sketchManager, MotionEvent e) {}

	@Override
	public void onMapPress(LatLng position) {}

	@Override
	public void onMapRelease(LatLng position) {}

	@Override
	public void onTouchMove(SketchManager sketchManager, MotionEvent e) {}

	@Override
	public void onTouchEnd(SketchManager sketchManager, MotionEvent e) {}

	@Override
	public void onDeactivate(SketchManager sketchManager) {}
	
	@Override
	public void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
		// Get action feature and geometry
		Sketch sketch = sketchManager.getSketch(action);
		if (sketch != null) {
			SketchTool tool = null;
			// Line sketches use LineCutTool and polygon sketches use PolygonSketchMode; for any
			// other action tool stays null and nothing is removed.
			if (action instanceof LineSketchTool) {
				tool = new LineCutTool(mapFragment, action);
			} else if (action instanceof PolygonSketchTool) {
				tool = new PolygonSketchMode(mapFragment, action);
			}
			// An empty geometry list is skipped, so get(0) is reached only when a geometry exists.
			if (tool != null && !sketch.getGeometrias().isEmpty()) {
				Coordinate[] vertices = tool.getVertices((Geometry) sketch.getGeometrias().get(0));
				// The vertex array is put into a list for lastVertexIndex, whose result is the
				// index that removeVertex then deletes.
				ArrayList<Coordinate> vertexList = new ArrayList<Coordinate>(Arrays.asList(vertices));
				int lastVertex = tool.lastVertexIndex(vertexList);
				tool.removeVertex(lastVertex);
			}
		}
		
		// Runs whether or not a vertex was removed, even when the sketch is null, so every
		// activation ends by calling restoreTool.
		MapActivity.instance.drawTool.restoreTool();
	}
}
