/*
 * Builds the whole list of selection tools once, in the constructor, and keeps it in a public list
 * for other code to read. Every tool gets the MapActivity roles it takes, the layer TOC and the
 * selection manager. The map fragment, sketch manager, edit presenter and navigation manager go
 * only to the tools whose constructors take them.
 */
package app.draw;

import es.vellanor.ita.crtcyl.client.map.NavigationManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.tools2.CopyAction;
import app.map.tools2.DeleteAction;
import app.map.tools2.DieCutAction;
import app.map.tools2.ExplodeAction;
import app.map.tools2.IdentifyTool;
import app.map.tools2.MapTool;
import app.map.tools2.NavigateGuidedTool;
import app.map.tools2.NavigateLineTool;
import app.map.tools2.RenraNexAction;
import app.map.tools2.SelectionListTool;
import app.map.tools2.UnionTool;
import app.selection.FeatureSelectionManager;
import app.sketch.tools.CircleDivisionTool;
import app.sketch.tools.DivisionTool;
import app.sketch.tools.EditVerticesTool;
import app.sketch.tools.EditVerticesTool2;
import app.sketch.tools.MovePhotoTool;
import app.sketch.tools.MovePointTool;

/**
 * Tool manager of the map: holds the tools offered on a selection. The selection action mode
 * (SelectionActionCallback) lists those whose action codes hold the geometry type of the active
 * layer, in this order.
 */
public final class DrawState
{
  /**
   * The final reference is never replaced, but any code holding the list can still change its
   * contents.
   */
  public final ArrayList<MapTool> tools = new ArrayList<MapTool>();

  /**
   * context, activity, feedbackView and editPresenter share the MapActivity type and are passed on
   * by position, so swapping them still compiles but gives the tools the wrong role.
   */
  public DrawState(MapActivity context, MapActivity activity, MapActivity feedbackView,
      CrtdrdMapFragment mapFragment, LayerTocController layerToc, FeatureSelectionManager selectionManager,
      SketchManager sketchManager, NavigationManager navigationManager, MapActivity editPresenter)
  {
    tools.add(new IdentifyTool(context, activity, feedbackView, layerToc, selectionManager));
    tools.add(new RenraNexAction(context, activity, feedbackView, layerToc, selectionManager));
    // From here to CircleDivisionTool, six tools also receive the map fragment, sketch manager and
    // edit presenter.
    tools.add(new MovePointTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    tools.add(new MovePhotoTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    tools.add(new EditVerticesTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    tools.add(new EditVerticesTool2(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    tools.add(new DivisionTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    tools.add(new CircleDivisionTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        sketchManager, editPresenter));
    // The next two tools take the map fragment but no sketch manager.
    tools.add(new CopyAction(context, activity, feedbackView, mapFragment, layerToc, selectionManager));
    tools.add(new DieCutAction(context, activity, feedbackView, mapFragment, layerToc, selectionManager));
    tools.add(new ExplodeAction(context, activity, feedbackView, layerToc, selectionManager));
    tools.add(new UnionTool(context, activity, feedbackView, layerToc, selectionManager));
    tools.add(new DeleteAction(context, activity, feedbackView, layerToc, selectionManager));
    tools.add(new SelectionListTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager));
    // Only these last two tools receive the navigation manager, and NavigateGuidedTool gets no map
    // fragment.
    tools.add(new NavigateLineTool(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
        navigationManager));
    tools.add(new NavigateGuidedTool(context, activity, feedbackView, layerToc, selectionManager,
        navigationManager));
  }
}
