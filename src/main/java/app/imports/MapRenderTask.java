/*
 * Runs one of two render jobs on the map fragment. With switchvalue 0 it renders with the
 * fragment's current event parameters and modifiers. Any other value clears the renderer and adds
 * the raster tile overlays again.
 */
package app.imports;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

public final class MapRenderTask implements Runnable 
{
    
    public final int switchvalue;
    public final CrtdrdMapFragment ctx; 

    public MapRenderTask(CrtdrdMapFragment ctx, int switchint)
    {
        this.switchvalue = switchint;
        this.ctx = ctx;
    }

    @Override
    public final void run()
    {
        switch(switchvalue)
        {
            case 0:
                if (ctx.googleMap != null
                        && ctx.renderer != null)
                {
                    // hacer clear cada 25 veces
                    ctx.pendingCount ++;
                    // pendingCount is state shared on the fragment. Starting from 0, runs 1 to 24
                    // only render; the 25th run resets the count to 0 and clears everything before
                    // rendering.
                    if (ctx.pendingCount >= 25)
                    {
                        ctx.pendingCount = 0;
                        ctx.renderer.clearAll();
                    }

                    ctx.renderer.render(ctx.eventParams, ctx.eventModifiers);
                }
                break;
            default:
                // redibujado
                ctx.renderer.forceClear();
                ctx.renderer.addRasterTileOverlays();
                break;
        }

    }
    
}
