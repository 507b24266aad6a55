/*
 * Runs one menu action for a linked vectorial layer, chosen by switchvalue. The actions are
 * search, data loading, import, sanitizing, deleting all entities, removal, symbology display,
 * options and label toggling, with the entity list as the default. Most actions go through the
 * adapter's tocState. tocState also supplies the activity, the map fragment and the untyped
 * envelopeA, envelopeB and segmentB objects, which the cases cast to Context, FeedbackView and
 * DrawerLayout.
 */
package app.imports;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.DeleteAllEntitiesDialog;
import app.dialog.EntityListDialog;
import app.dialog.ImportDialogHolder;
import app.dialog.SanitizeDialog;
import app.symbology.SymbologyShowDialog;
import app.feedback.FeedbackView;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

public final class LayerMenuListener implements View.OnClickListener 
{

    public final int switchvalue;
    public final LinkVectorialLayer layer;
    public final TocAdapter ctx;
    
    public LayerMenuListener(TocAdapter ctx, LinkVectorialLayer layer, int switchint)
    {
        this.switchvalue = switchint;
        this.ctx = ctx;
        this.layer = layer;
    }

    @Override
    public final void onClick(View v)
    {
        switch(switchvalue){
            case 0:
                ctx.tocState.showSearchDialog(layer);
                break;
                
            case 1:
                ctx.tocState.loadLayerData(layer);
                break;
                
            case 2:
                new ImportDialogHolder(ctx.context, ctx.tocState, layer).show();
                break;
                
            case 3:
                // For cases 3 and 4, envelopeA must hold a Context and envelopeB a FeedbackView,
                // or the cast throws.
                new SanitizeDialog((Context) ctx.tocState.envelopeA, (FeedbackView) ctx.tocState.envelopeB, layer).show();
                break;
                
            case 4:
                new DeleteAllEntitiesDialog((Context) ctx.tocState.envelopeA, (FeedbackView) ctx.tocState.envelopeB, layer).show();
                break;
                
            case 5:
                ctx.tocState.confirmRemoveLayer(layer);
                break;
                
            case 6:
                // With a null layer this case does nothing.
                if (layer != null)
                {
                    new SymbologyShowDialog(ctx.tocState.mainActivity, layer, ctx.tocState.mapFragment.symbologyFactory).show();
                }
                break;
                
            case 7:
                ctx.tocState.showLayerOptions(layer);
                break;
            case 8:
                if (layer instanceof VectorialLayer)
                {
                    // The labels flag is flipped on the layer itself. Then the main activity and
                    // the FeedbackView are both refreshed so the change shows. The instanceof test
                    // also skips a null layer.
                    layer.setLabels(!layer.isLabels());
                    ctx.tocState.mainActivity.refresh();
                    ((FeedbackView) ctx.tocState.envelopeB).refresh();
                }
                break;
            default:
                ((DrawerLayout) ctx.tocState.segmentB).closeDrawers();
                new Filter();
                new EntityListDialog(ctx.tocState.mainActivity, ctx.tocState.mapFragment, layer).show();
                  
        }
    }
    
}
