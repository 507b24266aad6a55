package app.mapedit;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.List;

import app.map.tools2.CopyAction;
import app.map.tools2.DeleteAction;
import app.map.tools2.DieCutAction;
import app.map.tools2.ExplodeAction;
import app.map.tools2.IdentifyTool;
import app.map.tools2.MapTool;
import app.selection.FeatureSelectionManager;
import app.sketch.tools.EditVerticesTool;
import app.sketch.tools.EditVerticesTool2;
import app.sketch.tools.MovePhotoTool;
import app.sketch.tools.MovePointTool;

/**
 * Action mode of the feature selection. Its menu lists the tools of the tool manager whose action
 * codes hold the geometry type of the active layer and that the layer's flags allow; a tool runs on
 * the features selected in that layer.
 */
public final class SelectionActionCallback
  implements ActionMode.Callback
{
  public final FeatureSelector owner;

  public SelectionActionCallback(FeatureSelector selector) {
    owner = selector;
  }

  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    mode.getMenuInflater().inflate(R.menu.actions, menu);
    return true;
  }

  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // Rebuilt on every invalidate, so the menu follows the active layer.
    menu.clear();
    Layer layer = owner.layerToc.activeLayer;
    if (layer instanceof VectorialLayer) {
      Integer type = Integer.valueOf(((VectorialLayer) layer).getVectorialType());
      int order = 0;
      for (MapTool tool : owner.drawState.tools) {
        if (tool.actionCodes.contains(type) && allows(layer, tool)) {
          MenuItem menuItem = menu.add(0, tool.itemId, order, tool.title);
          menuItem.setIcon(tool.icon);
          tool.menuItem = menuItem;
          order++;
        }
      }
    }
    return true;
  }

  /**
   * The layer's capability flags from the layers XML (those CRTDRDLayerWorkSession turns off on a
   * read-only query layer) decide whether it offers the tool of the same name: the vertex tools,
   * point and photo moves included, share the "edit vertices" title.
   */
  private static boolean allows(Layer layer, MapTool tool)
  {
    if (tool instanceof IdentifyTool) {
      return layer.isIdentifiable();
    }
    if (tool instanceof CopyAction) {
      return layer.isCanCopy();
    }
    if (tool instanceof DeleteAction) {
      return layer.isDeletable();
    }
    if (tool instanceof DieCutAction) {
      return layer.isCanDieCut();
    }
    if (tool instanceof ExplodeAction) {
      return layer.isCanExplode();
    }
    if ((tool instanceof EditVerticesTool) || (tool instanceof EditVerticesTool2)
        || (tool instanceof MovePointTool) || (tool instanceof MovePhotoTool)) {
      return layer.isCanEditVertices();
    }
    return true;
  }

  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    Layer layer = owner.layerToc.activeLayer;
    if (layer == null) {
      return false;
    }
    for (MapTool tool : owner.drawState.tools) {
      if (tool.itemId == item.getItemId()) {
        // The tool gets its own copy, so clearing the selection afterwards leaves it intact.
        List<Feature> features = new ArrayList<Feature>(
            ((FeatureSelectionManager) owner.selectionManager).getSelectedFeaturesLayer(layer.getId()));
        tool.performAction(layer, features, mode);
        return true;
      }
    }
    return false;
  }

  /**
   * Closing the action mode ends the selection: every layer's selection is cleared and the next
   * selection opens a new action mode.
   */
  public void onDestroyActionMode(ActionMode mode)
  {
    FeatureSelectionManager selectionManager = (FeatureSelectionManager) owner.selectionManager;
    if (selectionManager.actionMode == mode) {
      selectionManager.actionMode = null;
    }
    selectionManager.clearAllSelections();
    selectionManager.refreshPending = false;
    owner.mapFragment.repaintSelection();
    owner.activity.invalidateOptionsMenu();
  }
}
