/*
 * Line-based division tool that only configures CutLineTool, which does the validation, cutting
 * and finishing, and registers the sub-tools that act on the shared sketch.
 */
package app.sketch.tools;

import android.content.Context;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.presenter.EditPresenter;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.AddGpsPointTool;
import app.map.edit.AddPointTool;
import app.map.edit.CloseSketchTool;
import app.map.edit.LocationPathTool;
import app.map.edit.MoveLineTool;
import app.map.edit.RemoveLastPointAction;
import app.map.edit.RotateLineAction;
import app.map.edit.ScaleLineAction;

public final class DivisionTool extends CutLineTool {

	public DivisionTool(final Context context, final MapActivity activity,
			final FeedbackView feedbackView, final CrtdrdMapFragment mapFragment, final LayerTocController layerToc,
			final SelectionManager selectionManager,
			final SketchManager sketchManager, final EditPresenter editPresenter) {
		super(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
				sketchManager, editPresenter);

		itemId = 41715102;
		icon = R.drawable.ic_action_division;
		title = context.getResources().getString(R.string.tool_buttons_division);
		context.getResources().getString(R.string.tool_buttons_division_desc);
		clickEnabled = true;
		editEnabled = true;
		mapEnabled = true;
		gestureEnabled = true;

		actionCodes.add(30);

		// The main tool is also added first to tools, ahead of the sub-tools below; each one
		// receives this tool as its last constructor argument.
		mainTool = new AddPointTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		tools.add(mainTool);

		final AddGpsPointTool addGpsPointTool = new AddGpsPointTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		tools.add(addGpsPointTool);

		final LocationPathTool locationPathTool = new LocationPathTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		tools.add(locationPathTool);

		final RemoveLastPointAction removeLastPointAction = new RemoveLastPointAction(context,
				activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(removeLastPointAction);

		// Unlike the other sub-tools, CloseSketchTool is constructed without the map fragment.
		final CloseSketchTool closeSketchTool = new CloseSketchTool(context,
				activity, feedbackView,
				layerToc, selectionManager, this);
		tools.add(closeSketchTool);

		final MoveLineTool moveLineTool = new MoveLineTool(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		tools.add(moveLineTool);

		final RotateLineAction rotateLineAction = new RotateLineAction(context, activity,
				feedbackView, mapFragment, layerToc, selectionManager, this);
		tools.add(rotateLineAction);

		final ScaleLineAction scaleLineAction = new ScaleLineAction(context,
				activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(scaleLineAction);

		// The extent history actions close the list, in the same order as in the other sketch
		// tools here.
		final PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(previousExtentAction);

		final NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(nextExtentAction);
	}

}
