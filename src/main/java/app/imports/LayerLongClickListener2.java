package app.imports;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import app.map.ui.LayerMenuHelper;

import app.geometry.ScratchGeometry;


import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;

/**
 * This class makes a differentiate on the context of the actions
 * <p>
 */

public final class LayerLongClickListener2 implements View.OnLongClickListener {
    public final ArrayAdapter adapter;
    public final Table table;

    public final int action;

    public LayerLongClickListener2(ArrayAdapter adapter, Table table, int action) {
        this.action = action;
        this.adapter = adapter;
        this.table = table;
    }


    @Override
    public boolean onLongClick(View v) {
        // Actions 0 to 2 cast the adapter to TocAdapter and the table to the layer type each
        // action expects; a mismatched pair throws ClassCastException.
        switch (this.action){
            case 0:
                ((TocAdapter) adapter).tocState.showLayerInfo((RasterLayer) table);
                // Returning true consumes the long click.
                return true;
            case 1:
                ((TocAdapter) adapter).tocState.showLayerInfo((AggregatedLayer) table);
                return true;
            case 2:
                ((TocAdapter) adapter).tocState.showLayerInfo((Layer) table);
                return true;
            default:
                // Any other action expects the tables screen's app.ops.TocAdapter, whose controller's envelopeA is a
                // Context.
                ScratchGeometry controller = ((app.ops.TocAdapter) adapter).controller;
                // With the controller we get the context
                LayerMenuHelper helper = new LayerMenuHelper((Context) controller.envelopeA, table);
                helper.showInfoDialog();
                return true;
        }
    }
}
