/*
 * Turns a layer-kind code fixed at construction into one of several dialogs, for adding raster or
 * vectorial layers or for opening a project. Code 0 means raster in both methods.
 * showNewLayerDialog treats any other code as vectorial, while createLayerTypeDialog uses 1 for
 * vectorial and any other code for the project menu.
 */
package app.dialog;

import android.app.AlertDialog;

import app.listeners.CancelListener;
import app.listeners.MapActivity;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

/**
 * Builds the dialogs for adding raster or vectorial layers and for opening a project.
 */
public final class AddLayerMenu {
   public final MapActivity activity;
   public final int layerKind;
   public final CrtdrdMapFragment mapFragment;

   public AddLayerMenu(MapActivity context, CrtdrdMapFragment mapFragment, int layerKind) {
      this.layerKind = layerKind;
      this.activity = context;
      this.mapFragment = mapFragment;
   }

   public void showNewLayerDialog() {
      switch (this.layerKind) {
         case 0:
            (new StockLayerDialog(this.activity, "raster")).show();
            break;
         default:
            (new StockLayerDialog(this.activity, "vectorial")).show();
      }
   }

   /**
    * Each list passes taps to a CancelListener that receives this menu and a code: 2 for raster
    * types, 3 for vectorial types and 10 for project actions. All three dialogs use the dark Holo
    * theme.
    */
   public AlertDialog createLayerTypeDialog() {
      switch (this.layerKind) {
         // Menu for adding raster layers
         case 0:
            return (new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_DARK))
                  .setTitle(R.string.toc_addlayer)
                  .setItems(R.array.add_raster_layer_types_array, new CancelListener(this, 2))
                  .create();
         // Menu for adding vectorial layers
         case 1:
            return (new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_DARK))
                  .setTitle(R.string.toc_addlayer)
                  .setItems(R.array.add_vectorial_layer_types_array, new CancelListener(this, 3))
                  .create();
         default:
            // Menu for opening a project
            return (new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_DARK))
                  .setTitle(R.string.project)
                  .setItems(R.array.open_project_array, new CancelListener(this, 10))
                  .create();
      }
   }
}
