package app.mapedit;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.Iterator;

import app.listeners.MapActivity;
import app.map.edit.SketchToolBase;
import app.menu.BaseMenuAction;
import app.selection.FeatureSelectionManager;

/**
 * Action mode for sketch editing. Its menu lists the tools of the layer followed by a cancel item.
 */
public final class EditActionCallback
  implements ActionMode.Callback
{
  public final SketchEditor owner;
  
  public EditActionCallback(SketchEditor paramSketchEditor) {
    owner = paramSketchEditor;
  }
  
  public boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem)
  {
    boolean bool;
    int i = paramMenuItem.getItemId();
    // 7437310 is the id given to the cancel item in onPrepareActionMode, so no tool may use it as
    // its position.
    if (7437310 == i) {
      owner.confirmCancel();
      bool = true;
    } else {
      ArrayList localArrayList = owner.layer.tools;
      if ((localArrayList != null) && (localArrayList.size() > 0)) {
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
          SketchToolBase localSketchToolBase = (SketchToolBase)localIterator.next();
          // A tool's position doubles as its menu item id.
          if (localSketchToolBase.itemId != paramMenuItem.getItemId()) {
            continue;
          }
          GoogleMap localGoogleMap = owner.mapFragment.googleMap;
          if (localGoogleMap != null) {
            // Map gestures stay off while a tool is in use. They are turned back on in
            // onDestroyActionMode.
            localGoogleMap.getUiSettings().setAllGesturesEnabled(false);
          }
          owner.selectTool(localSketchToolBase, paramActionMode);
          break;
        }
      }
      // Returns false for tool items even when a tool was selected.
      bool = false;
    }
    return bool;
  }

  public boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    paramActionMode.getMenuInflater().inflate(R.menu.actions, paramMenu);
    return true;
  }

  /**
   * Teardown order: deactivate the edit tool, reset every tool, clear the selection and pending
   * flag, clean the sketch, redraw, end the operation, then restore gestures and the editor state.
   */
  public void onDestroyActionMode(ActionMode paramActionMode)
  {
    SketchToolBase editTool = owner.layer.editTool;
    SketchManager sketchManager = owner.sketchManager;
    if (editTool != null) { editTool.onDeactivate(sketchManager); }
    ArrayList tools = owner.layer.tools;
    if (tools != null)
    {
      for (SketchToolBase tool : (ArrayList<SketchToolBase>)tools) {
        tool.onReset();
      }
    }
    ((FeatureSelectionManager) owner.selectionManager).clearAllSelections();
    ((FeatureSelectionManager) owner.selectionManager).refreshPending = false;
    sketchManager.cleanSketch(owner.layer);
    CrtdrdMapFragment localCrtdrdMapFragment = owner.mapFragment;
    localCrtdrdMapFragment.repaintSelection();
    localCrtdrdMapFragment.renderSketch();
    ((MapActivity) owner.presenter).endOperation();
    localCrtdrdMapFragment.enableGestures();
    owner.editing = false;
    owner.currentTool = null;
  }

  public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    // The menu is rebuilt each time. The running order value keeps the tools first and the cancel
    // item last.
    paramMenu.clear();
    ArrayList localArrayList = owner.layer.tools;
    int i = 0;
    if (localArrayList != null) {
      if (localArrayList.size() > 0) {
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
          BaseMenuAction localSketchToolBase = (SketchToolBase)localIterator.next();
          MenuItem localMenuItem2 = paramMenu.add(0, localSketchToolBase.itemId, i, localSketchToolBase.title);
          // count is passed as the icon resource.
          localMenuItem2.setIcon(localSketchToolBase.icon);
          localSketchToolBase.menuItem = localMenuItem2;
          i++;
        }
      }
    }
    
    Context c = owner.context;
    MenuItem localMenuItem1 = paramMenu.add(0, 7437310, i, c.getString(R.string.canceloperation));
    localMenuItem1.setIcon(c.getResources().getDrawable(R.drawable.ic_action_discard));
    // The first prepare, with no tool chosen yet, activates the layer's main tool.
    if (owner.currentTool == null) {
      owner.selectTool(owner.layer.mainTool, paramActionMode);
    }
    return true;
  }
}
