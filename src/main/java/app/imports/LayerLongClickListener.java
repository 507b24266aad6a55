/*
 * A long click on a linked vectorial layer row opens either its info view (switchvalue 0) or its
 * symbology dialog (any other value), both through the adapter's tocState. Both branches return
 * true, so the long click is consumed.
 */
package app.imports;

import android.view.View;

import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

public final class LayerLongClickListener implements View.OnLongClickListener {
    public final int switchvalue;
    public final LinkVectorialLayer layer;
    public final TocAdapter ctx; 
    public LayerLongClickListener(TocAdapter ctx, LinkVectorialLayer layer,  int switchint)
    {
        this.switchvalue = switchint;
        this.ctx = ctx;
        this.layer = layer;
    }
    @Override
    public final boolean onLongClick(View v)
    {
        switch(switchvalue){
            case 0:
                ctx.tocState.showLayerInfo(layer);
                return true;
            default:     
                ctx.tocState.showSymbologyDialog(layer);
                return true;
        }

    }
}
