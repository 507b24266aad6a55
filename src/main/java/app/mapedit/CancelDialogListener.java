/*
 * Handles a press in the cancel-editing confirmation dialog. Action 0 leaves everything as it is.
 * Any other action, once the map exists, resets and clears the sketch, restores map gestures, ends
 * the presenter's operation and finishes the editing action mode.
 */
package app.mapedit;

import android.content.DialogInterface;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.listeners.MapActivity;

public final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  public final int action;
  public final SketchEditor owner;
  
  public CancelDialogListener(SketchEditor editor, int action) {
    this.action = action;
    owner = editor;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    switch (action)  {
        case 0: return;
        // While googleMap is null nothing is torn down, so the session stays in editing mode.
        default: if (owner.mapFragment.googleMap != null) {
            owner.sketchTool.reset();
            owner.sketchManager.cleanSketch(owner.sketchTool);
            CrtdrdMapFragment mapFragment = owner.mapFragment;
            mapFragment.repaintSelection();
            mapFragment.clearPointPlaceholder();
            mapFragment.renderSketch();
            mapFragment.enableGestures();
            mapFragment.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            ((MapActivity) owner.presenter).endOperation();
            owner.actionMode.finish();
            owner.editing = false;
            owner.currentTool = null;
        }
        return;
    }
  }
}
