/*
 * Holds the state of a sketch editing session and routes map gestures to the active tool.
 * selectTool deactivates the outgoing edit tool and remembers it in previousTool. It then installs
 * the new tool on sketchTool and updates the action mode titles before activating it, and
 * restoreTool returns to the remembered or main tool. Map clicks go to the current tool's
 * onMapRelease and long clicks to its onMapPress. confirmCancel asks the user before
 * CancelDialogListener tears the session down.
 */
package app.mapedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.imports.DragListener;
import app.imports.TapListener;
import app.imports.UntapListener;
import app.map.edit.SketchToolBase;
import app.presenter.EditPresenter;

public final class SketchEditor
  implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, 
  GoogleMap.OnMarkerClickListener, DragListener, TapListener, UntapListener
{
  /**
   * Log utility for this class.
   */
  public static final Log LOG = LogFactory.getLog(SketchEditor.class);
  public final CrtdrdMapFragment mapFragment;
  public final EditPresenter presenter;
  public final Context context;
  public final Activity activity;
  public final SelectionManager selectionManager;
  public final SketchManager sketchManager;
  /**
   * Null outside a session, when map clicks and long clicks are ignored; EditActionCallback and
   * CancelDialogListener set it back to null.
   */
  public SketchToolBase currentTool;
  public ActionMode actionMode;
  public final EditActionCallback actionCallback;
  /**
   * Must be set before selectTool or restoreTool runs; it supplies the tool list, the main tool,
   * the title and the current edit tool.
   */
  public app.sketch.tools.SketchToolBase sketchTool;
  public boolean editing;
  public SketchToolBase previousTool;
  
  public SketchEditor(Context context, Activity activity, CrtdrdMapFragment mapFragment, SelectionManager selectionManager, SketchManager sketchManager, EditPresenter presenter) {
    this.editing = false;
    this.actionCallback = new EditActionCallback(this);
    this.context = context;
    this.activity = activity;
    this.mapFragment = mapFragment;
    this.selectionManager = selectionManager;
    this.sketchManager = sketchManager;
    this.presenter = presenter;
  }
  
  public final void selectTool(SketchToolBase tool, ActionMode mode) {
    SketchToolBase oldTool = sketchTool.editTool;
    SketchManager sketchManager = this.sketchManager;
    // Reselecting the current tool skips onDeactivate, but onActivate still runs again below.
    if ((oldTool != null) && (oldTool != tool)) {
      oldTool.onDeactivate(sketchManager);
    }
    // The old edit tool is recorded even when it equals the new one, so after a reselect
    // restoreTool returns to that same tool.
    previousTool = sketchTool.editTool;
    sketchTool.editTool = tool;
    currentTool = tool;
    mode.setSubtitle(tool.title);
    mode.setTitle(sketchTool.title);
    tool.onActivate(sketchTool, sketchManager);
  }
  
  /**
   * Relies on the actionMode field holding the running mode; with no earlier tool it falls back to
   * the main tool.
   */
  public final void restoreTool() {
    if (previousTool == null) {
      selectTool(sketchTool.mainTool, actionMode);
      return;
    }
    selectTool(previousTool, actionMode);
  }
  
  public final void confirmCancel() {
    // Yes builds a listener with action 1, which ends the session; No uses action 0, which leaves
    // editing untouched.
    new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog))
            .setTitle(R.string.cancelediting_question)
            .setPositiveButton(R.string.yes, new CancelDialogListener(this, 1))
            .setNegativeButton(R.string.no, new CancelDialogListener(this, 0))
            .create()
            .show();
  }
  
  public void onMapClick(LatLng point) {
    SketchToolBase tool = currentTool;
    if (tool != null) {
      tool.onMapRelease(point);
    }
  }
  
  public boolean onMarkerClick(Marker marker) {
    // Marker clicks are consumed while editing, so they reach neither the tools nor the map's
    // default handling.
    return true;
  }
  
  public void onMapLongClick(LatLng point) {
    SketchToolBase tool = currentTool;
    if (tool != null) {
      tool.onMapPress(point);
    }
  }
}
