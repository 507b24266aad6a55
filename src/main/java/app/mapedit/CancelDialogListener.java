package app.mapedit;

import android.content.DialogInterface;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.listeners.MapActivity;

/**
 * Action 0 (No) does nothing. Any other value discards the sketch and ends editing.
 */
public final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  public final int action;
  public final SketchEditor owner;
  
  public CancelDialogListener(SketchEditor paramSketchEditor, int paramInt) {
    action = paramInt;
    owner = paramSketchEditor;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    switch (action)  {
        case 0: return;
        // If the map is not ready, nothing is undone and editing stays active.
        default: if (owner.mapFragment.googleMap != null) {
            owner.layer.reset();
            owner.sketchManager.cleanSketch(owner.layer);
            CrtdrdMapFragment localCrtdrdMapFragment = owner.mapFragment;
            localCrtdrdMapFragment.repaintSelection();
            localCrtdrdMapFragment.clearPointPlaceholder();
            localCrtdrdMapFragment.renderSketch();
            localCrtdrdMapFragment.enableGestures();
            localCrtdrdMapFragment.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            ((MapActivity) owner.presenter).endOperation();
            // actionMode must have been set before cancelling, or this throws.
            owner.actionMode.finish();
            owner.editing = false;
            owner.currentTool = null;
        }
        return;
    }
  }
}
