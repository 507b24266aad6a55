/*
 * Sketch tool for drawing a line point by point and saving it through BaseSketchTool. The
 * constructor only sets the tool's identity, icon, title and flags, and registers its sub-tools,
 * with AddPointTool as the main tool. Sketch creation, styling, segment labels and committing the
 * first geometry as a feature are all inherited.
 */
package app.sketch.tools;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.AddGpsPointTool;
import app.map.edit.AddPointTool;
import app.map.edit.CloseSketchTool;
import app.map.edit.LocationPathTool;
import app.map.edit.MagnifierTool;
import app.map.edit.MoveLineTool;
import app.map.edit.RemoveLastPointAction;
import app.map.edit.RotateLineAction;
import app.map.edit.ScaleLineAction;
import app.selection.FeatureSelectionManager;

public final class LineSketchTool extends BaseSketchTool {

    @SuppressWarnings("deprecation")
    public LineSketchTool(MapActivity context,
                          MapActivity _feedBack, MapActivity taskRunning,
                          CrtdrdMapFragment map, LayerTocController layerTocController, FeatureSelectionManager selectionManage,

                          SketchManager sketchManager, MapActivity editPresenter) {
        super(context, _feedBack, taskRunning, map, layerTocController,
                selectionManage, sketchManager, editPresenter);
        this.itemId = 834731133;
        this.icon = R.drawable.ic_action_new;
        this.title = context.getResources().getString(
                R.string.tool_buttons_createline);
        context.getResources().getString(
                R.string.tool_buttons_createline_desc);
        // Click and edit handling are off while map and gesture handling are on, whereas
        // CircleSketchTool turns all four on.
        this.clickEnabled = false;
        this.editEnabled = false;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        // This is the same action code, 20, that CircleSketchTool registers.
        actionCodes.add(Integer.valueOf(20));
        // The main tool is also the first entry in tools; the others follow in the order they are
        // added.
        mainTool = new AddPointTool(context, _feedBack,
                taskRunning, map, layerTocController, selectionManage, this);

        tools.add(mainTool);
        tools.add(new MagnifierTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
        tools.add(new AddGpsPointTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));

        tools.add(new LocationPathTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
        tools.add(new RemoveLastPointAction(context, _feedBack, taskRunning,
                map, layerTocController, selectionManage, this));
        // CloseSketchTool is built without the map fragment, unlike the tools around it.
        tools.add(new CloseSketchTool(context, _feedBack, taskRunning,
                layerTocController, selectionManage, this));
        tools.add(new MoveLineTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
        tools.add(new RotateLineAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
        tools.add(new ScaleLineAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
        // The extent actions are added last, as in the other sketch tools.
        tools.add(new PreviousExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));

        tools.add(new NextExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManage, this));
    }
}
