/*
 * Runs one of fourteen menu actions on a vectorial layer, selected by switchvalue 0 to 12, with
 * symbology display as the default. It offers the same actions as the linked-layer menu under
 * different numbers. It adds sharing, a table import through MultiUseHelper, and moving the layer
 * up or down in the list.
 */
package app.imports;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.DeleteAllEntitiesDialog;
import app.dialog.EntityListDialog;
import app.dialog.ImportDialogHolder;
import app.dialog.SanitizeDialog;
import app.dialog.ShareDialog;
import app.symbology.SymbologyShowDialog;
import app.feedback.FeedbackView;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

public final class VectorialLayerMenuListener implements View.OnClickListener 
{
    public final int switchvalue;
    public final VectorialLayer layer;
    public final TocAdapter ctx;
    public VectorialLayerMenuListener(TocAdapter ctx, VectorialLayer layer, int switchint)
    {
        this.switchvalue = switchint;
        this.layer = layer;
        this.ctx = ctx;
    }

    @Override
    public final void onClick(View v)
    {
        switch(switchvalue){
            case 0:
                ctx.tocState.showLayerOptions(layer);
                break;
            case 1:
                // layer is declared as VectorialLayer, so this test only rules out null.
                if (layer instanceof VectorialLayer)
                {
                    layer.setLabels(!layer.isLabels());
                    ctx.tocState.mainActivity.refresh();
                    ((FeedbackView) ctx.tocState.envelopeB).refresh();
                }
                break;
            case 2:
                ((DrawerLayout) ctx.tocState.segmentB).closeDrawers();
                new Filter();
                new EntityListDialog(ctx.tocState.mainActivity, ctx.tocState.mapFragment, layer).show();
                break;
            case 3:
                ctx.tocState.showSearchDialog(layer);
                break;
            case 4:
                ctx.tocState.loadLayerData(layer);
                break;
            case 5:
                new ShareDialog(ctx.tocState.mainActivity, ctx.tocState.mapFragment.symbologyFactory, layer).show();
                break;
            case 6:
                // The layer is put in the static importTable before the dialog is built, so it is
                // already set when createImportDialog runs. This shared field keeps whichever
                // layer any caller set last.
                com.vividsolutions.jts.util.MultiUseHelper.importTable = layer;
                new com.vividsolutions.jts.util.MultiUseHelper(ctx.context).createImportDialog().show();
                break;
            case 7:
                new ImportDialogHolder(ctx.context, ctx.tocState, layer).show();
                break;
            case 8:
                new SanitizeDialog((Context) ctx.tocState.envelopeA, (FeedbackView) ctx.tocState.envelopeB, layer).show();
                break;
            case 9:
                new DeleteAllEntitiesDialog((Context) ctx.tocState.envelopeA, (FeedbackView) ctx.tocState.envelopeB, layer).show();
                break;
            case 10:
                ctx.tocState.confirmRemoveLayer(layer);
                break;
            case 11:
                // The layer's position in the list changes through tocState; cases 11 and 12 are
                // the only cases that move a layer.
                ctx.tocState.moveLayerUp(layer);
                break;
            case 12:
                ctx.tocState.moveLayerDown(layer);
                break;
            default:
                // Every value outside 0 to 12 ends up here; with a null layer, no dialog opens.
                if (layer != null)
                {
                    new SymbologyShowDialog(ctx.tocState.mainActivity, layer, ctx.tocState.mapFragment.symbologyFactory).show();
                }
        }
    }
    
}
