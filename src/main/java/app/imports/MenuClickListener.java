package app.imports;

import android.view.View;

import app.dialog.AddLayerDialog;
import app.dialog.AddLayerMenu;

/**
 * Table of contents menu: 0 adds a layer, 1 saves the layers, and any other value
 * opens the layer type chooser.
 */
public final class MenuClickListener implements View.OnClickListener
{
    public final int switchvalue;
    public final TocAdapter ctx;
    public MenuClickListener(TocAdapter ctx, int switchint)
    {
        this.switchvalue = switchint;
        this.ctx = ctx;
    }

    @Override
    public final void onClick(View view)
    {
        switch(switchvalue){
            case 0:
                (new AddLayerDialog(ctx.context, ctx.mapFragment)).show();
                break;
            case 1:
                ctx.tocState.saveLayers();
                break;
            default:
                (new AddLayerMenu(ctx.context, ctx.mapFragment, 2)).createLayerTypeDialog().show();
        }
    }
    
}
