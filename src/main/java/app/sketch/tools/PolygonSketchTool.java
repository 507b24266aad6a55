/*
 * Configures the polygon drawing tool by setting its toolbar entry and input flags and registering
 * its sub-tools. Point adding is the main tool. It is followed by magnifier, GPS point, location
 * path, remove-last-point, move, rotate and scale actions, then the two extent actions. Sketch
 * creation, validity symbology, labels and saving all come from PolygonSketchToolBase.
 */
package app.sketch.tools;

import android.content.res.Resources;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.listeners.MapActivity;
import app.layer.LayerTocController;
import app.map.tools2.MapTool;
import app.selection.FeatureSelectionManager;
import app.map.edit.AddPolygonPointTool;
import app.map.edit.MagnifierTool;
import app.map.edit.AddGpsPointTool2;
import app.map.edit.LocationPathAltTool;
import app.map.edit.RemoveLastPointAction;
import app.map.edit.MovePolygonAction;
import app.map.edit.RotatePolygonAction;
import app.map.edit.ScalePolygonAction;

public final class PolygonSketchTool extends PolygonSketchToolBase {

	public PolygonSketchTool(MapActivity context,
			MapActivity activity, MapActivity feedbackView,
			CrtdrdMapFragment mapFragment,
			LayerTocController theActiveLayer,
			FeatureSelectionManager featureSelectionManager,
			SketchManager sketchManager, MapActivity selectionListener) {
		super(context, activity, feedbackView, mapFragment, theActiveLayer,
				featureSelectionManager, sketchManager, selectionListener);
		app.map.edit.SketchToolBase mt;
		this.itemId = 834739011;
		Resources res = context.getResources();
		this.icon = R.drawable.ic_action_new;
		this.title = res
				.getString(R.string.tool_buttons_createpolygon);
		res.getString(R.string.tool_buttons_createpolygon_desc);

		// Unlike the circle tool, click and edit input are off here, while map and gesture input
		// stay on.
		this.clickEnabled = false;
		this.editEnabled = false;
		this.mapEnabled = true;
		this.gestureEnabled = true;

		this.actionCodes.add(30);

		// Main Tool
		mt = new AddPolygonPointTool(
				context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);
		// The point-adding tool is kept as mainTool; every sub-tool receives this instance, so all
		// of them work on the sketch it owns in the SketchManager.
		this.mainTool = mt;

		mt = new MagnifierTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);

		mt = new AddGpsPointTool2(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);

		mt = new LocationPathAltTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);

		mt = new RemoveLastPointAction(context, activity,
				feedbackView, mapFragment, theActiveLayer,
				featureSelectionManager, this);
		tools.add(mt);

		mt = new MovePolygonAction(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);
		mt = new RotatePolygonAction(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);
		mt = new ScalePolygonAction(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);

		// The extent actions are added after all editing actions, which fixes their position at
		// the end of the tools list.
		mt = new PreviousExtentAction(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager,
				this);
		tools.add(mt);

		mt = new NextExtentAction(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);

	}

}
