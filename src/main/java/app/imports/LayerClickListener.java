/*
 * Routes a click on a layer row to one of five table-of-contents operations, chosen by the action
 * code fixed at construction. Each branch acts on the same layer, either through the adapter's
 * tocState or by opening an import dialog built from the adapter's context.
 */
package app.imports;

import android.view.View;

import app.dialog.ImportDialogHolder;

import es.vellanor.ita.crtcyl.core.model.RasterLayer;

/**
 * This class makes a differentiate on the context of the actions
 * <p>
 */

public final class LayerClickListener implements View.OnClickListener{
    public final TocAdapter handler;
    public final RasterLayer layer;

    public final int action;

    public LayerClickListener(TocAdapter handler, RasterLayer layer, int action) {
        this.action = action;
        this.handler = handler;
        this.layer = layer;
    }

    @Override
    public void onClick(View v) {
        // Codes 0 to 3 map to activate, import dialog, move up and move down; any other value,
        // negatives included, falls through to confirmRemoveLayer.
        switch (action){
            case 0:
                handler.tocState.setActiveLayer(layer);
                break;
            case 1:
                new ImportDialogHolder(handler.context, handler.tocState, layer).show();
                break;
            case 2:
                handler.tocState.moveLayerUp(layer);
                break;
            case 3:
                handler.tocState.moveLayerDown(layer);
                break;
            default:
                handler.tocState.confirmRemoveLayer(layer);
        }
    }
}
