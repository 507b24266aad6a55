/*
 * Drives the contextual action bar shown while a sketch is edited. onPrepareActionMode rebuilds
 * the menu from the sketch tool's list, adds a trailing cancel item and activates the main tool if
 * none is current. onActionItemClicked sends the cancel item to the editor's confirmation dialog
 * and any other item to the tool whose itemId matches. onDestroyActionMode deactivates and resets
 * the tools, clears the selections and the sketch, and returns the map to normal use.
 */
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

public final class EditActionCallback
  implements ActionMode.Callback
{
  public final SketchEditor owner;
  
  public EditActionCallback(SketchEditor editor) {
    owner = editor;
  }
  
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    boolean handled;
    int itemId = item.getItemId();
    // 7437310 is the id given to the cancel item in onPrepareActionMode, so no tool may use it as
    // its itemId.
    if (7437310 == itemId) {
      owner.confirmCancel();
      handled = true;
    } else {
      // Items whose id matches no tool are ignored, and the loop stops at the first tool with the
      // item's id.
      ArrayList tools = owner.sketchTool.tools;
      if ((tools != null) && (tools.size() > 0)) {
        Iterator iterator = tools.iterator();
        while (iterator.hasNext()) {
          SketchToolBase tool = (SketchToolBase)iterator.next();
          if (tool.itemId != item.getItemId()) {
            continue;
          }
          GoogleMap googleMap = owner.mapFragment.googleMap;
          if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
          }
          owner.selectTool(tool, mode);
          break;
        }
      }
      // Picking a tool still reports the click as not handled; only the cancel item returns true.
      handled = false;
    }
    return handled;
  }

  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    mode.getMenuInflater().inflate(R.menu.actions, menu);
    return true;
  }

  public void onDestroyActionMode(ActionMode mode)
  {
    SketchToolBase editTool = owner.sketchTool.editTool;
    SketchManager sketchManager = owner.sketchManager;
    if (editTool != null) { editTool.onDeactivate(sketchManager); }
    ArrayList tools = owner.sketchTool.tools;
    if (tools != null)
    {
      for (SketchToolBase tool : (ArrayList<SketchToolBase>)tools) {
        tool.onReset();
      }
    }
    ((FeatureSelectionManager) owner.selectionManager).clearAllSelections();
    ((FeatureSelectionManager) owner.selectionManager).refreshPending = false;
    sketchManager.cleanSketch(owner.sketchTool);
    CrtdrdMapFragment mapFragment = owner.mapFragment;
    mapFragment.repaintSelection();
    mapFragment.renderSketch();
    ((MapActivity) owner.presenter).endOperation();
    mapFragment.enableGestures();
    // Clearing editing and currentTool makes the next session's first prepare call start again
    // from the main tool.
    owner.editing = false;
    owner.currentTool = null;
  }

  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // The menu is cleared and rebuilt on every prepare call, so each tool's menuItem reference is
    // replaced whenever the mode is invalidated.
    menu.clear();
    ArrayList tools = owner.sketchTool.tools;
    int order = 0;
    if (tools != null) {
      if (tools.size() > 0) {
        Iterator iterator = tools.iterator();
        while (iterator.hasNext()) {
          BaseMenuAction tool = (SketchToolBase)iterator.next();
          MenuItem menuItem = menu.add(0, tool.itemId, order, tool.title);
          menuItem.setIcon(tool.icon);
          tool.menuItem = menuItem;
          // order counts the tools, so the cancel item added after the loop sorts last; with three
          // tools it gets order 3.
          order++;
        }
      }
    }
    
    Context c = owner.context;
    MenuItem cancelItem = menu.add(0, 7437310, order, c.getString(R.string.canceloperation));
    cancelItem.setIcon(c.getResources().getDrawable(R.drawable.ic_action_discard));
    // Only the first prepare call of a session picks the main tool; after that currentTool is set,
    // so later invalidations keep the tool the user chose.
    if (owner.currentTool == null) {
      owner.selectTool(owner.sketchTool.mainTool, mode);
    }
    return true;
  }
}
