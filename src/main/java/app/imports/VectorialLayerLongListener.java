/*
 * A long click on a vectorial layer row opens its symbology dialog (switchvalue 0) or its info
 * view (any other value), which is the reverse of the numbering in LayerLongClickListener.
 * Returning true consumes the long click.
 */
package app.imports;

import android.view.View;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

public final class VectorialLayerLongListener implements View.OnLongClickListener {
    public final int switchvalue;
    public final VectorialLayer layer;
    public final TocAdapter ctx;
    public VectorialLayerLongListener(TocAdapter ctx, VectorialLayer layer,  int switchint)
    {
        this.switchvalue = switchint;
        this.layer = layer;
        this.ctx = ctx;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        switch(switchvalue){
            case 0:
                ctx.tocState.showSymbologyDialog(layer);
                return true;
            default:     
                ctx.tocState.showLayerInfo(layer);
                return true;
        }

    }
    
}
