/*
 * Handles one click for many different widgets and picks its action from switchvalue, which is
 * fixed at construction along with three untyped references whose meaning depends on that value.
 * Cases 0 to 4 pass a checkbox's checked state to the table of contents as the visibility of a
 * layer. Case 5 opens a symbology chooser for a new SQLite layer. Cases 6 and 9 flip a column's
 * sort arrow and reorder the rows. Case 7 adds a feature to a selection or removes it. Case 8
 * replaces the welcome dialog with the stock layer dialog, and any other value toggles a
 * collapsible panel. The caller must pass the types each case casts to, or onClick throws
 * ClassCastException.
 */
package app.imports;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import app.renranex.AlphaTableFragment;
import app.dialog.AddSqliteLayerDialog;
import app.dialog.EntityListDialog;
import app.dialog.FeatureListDialog;
import app.dialog.FragmentHelpers;
import app.dialog.StockLayerDialog;
import app.dialog.WelcomeDialog;
import app.listeners.MapActivity;
import app.symbology.SymbologyChooserDialog;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

public final class DialogActionListener implements View.OnClickListener 
{
    
    /**
     * Selects the branch in onClick; negative values and values above 9 all go to the default
     * panel toggle.
     */
    public final int switchvalue;
    /**
     * The owner of the action, which depends on switchvalue: a TocAdapter, AddSqliteLayerDialog,
     * EntityListDialog, FeatureListDialog, WelcomeDialog, AlphaTableFragment or
     * app.ops.TocAdapter.
     */
    public final Object layer;
    /**
     * The second argument: the layer for cases 0 to 4, a MapActivity for cases 5 and 8, the sort
     * ImageView for cases 6 and 9, a Feature for case 7, and the toggle icon for the default.
     */
    public final Object checkbox;
    /**
     * The third argument: the visibility CheckBox for cases 0 to 4, the selection CheckBox for
     * case 7, a CrtdrdMapFragment for case 5, the DataField being sorted for cases 6 and 9, and a
     * GridLayout that may be null for the default; case 8 does not read it.
     */
    public final Object adaptator;
    /**
     * The references are stored without any checks, so a wrong type only appears as a
     * ClassCastException on the first click.
     */
    public DialogActionListener(Object ctx, Object ext, Object ext1, int switchint)
    {
        this.switchvalue = switchint;
        this.layer=ctx;
        this.checkbox=ext;
        this.adaptator=ext1;
    }

    @Override
    public final void onClick(View v)
    {
        switch(switchvalue){
            // Cases 0 to 4 differ only in the cast of the layer, which selects the matching
            // setLayerVisible overload; the checkbox is read when the click arrives.
            case 0:
                ((TocAdapter)layer).tocState.setLayerVisible((VectorialLayer)checkbox, ((CheckBox)adaptator).isChecked());
                break;
            case 1:
                ((TocAdapter)layer).tocState.setLayerVisible((RasterLayer)checkbox, ((CheckBox)adaptator).isChecked());
                break;       
            case 2:
                ((TocAdapter)layer).tocState.setLayerVisible((AggregatedLayer)checkbox, ((CheckBox)adaptator).isChecked());
                break;
            case 3:
                ((TocAdapter)layer).tocState.setLayerVisible((Layer)checkbox, ((CheckBox)adaptator).isChecked());
                break;
            case 4:
                ((TocAdapter)layer).tocState.setLayerVisible((LinkVectorialLayer)checkbox, ((CheckBox)adaptator).isChecked());
                break;
            case 5:
                // The chooser receives the new layer's vectorialType. The dialog is added to the
                // chooser's chosen collection before show(), so it is already registered before
                // the user can pick a symbology.
                SymbologyChooserDialog chooser = new SymbologyChooserDialog((MapActivity)checkbox, (CrtdrdMapFragment)adaptator,((AddSqliteLayerDialog)layer).vectorialType);
                chooser.chosen.add((AddSqliteLayerDialog)layer);
                chooser.show();
                break;
            case 6: 
                ImageView imageView = (ImageView)checkbox;
                // Drawables are compared by their ConstantState, because two separately loaded
                // drawables are different objects even when they come from the same resource. If
                // the arrow shows ascending, it switches to descending and the order is applied
                // with 3. Any other icon switches to ascending and the order is applied with 2.
                if(imageView.getDrawable().getConstantState().equals(AppCompatResources.getDrawable(((EntityListDialog)layer).context, R.drawable.order_arrow_asc).getConstantState())){
                    EntityListDialog.updateSortArrows((EntityListDialog)layer, imageView, (DataField)adaptator, AppCompatResources.getDrawable(((EntityListDialog)layer).context, R.drawable.order_arrow_desc));
                    ((EntityListDialog)layer).loader.applyOrder((DataField)adaptator, 3);
                }else{
                    imageView.getDrawable().getConstantState().equals(AppCompatResources.getDrawable(((EntityListDialog)layer).context, R.drawable.order_arrow_desc).getConstantState());
                    EntityListDialog.updateSortArrows((EntityListDialog)layer, imageView, (DataField)adaptator, AppCompatResources.getDrawable(((EntityListDialog)layer).context, R.drawable.order_arrow_asc));
                    ((EntityListDialog)layer).loader.applyOrder((DataField)adaptator, 2);
                }
                break;
            case 7:
                // The feature's owning Table supplies the id the selection manager needs. A
                // feature without a table is not selected; the user gets the error_selection toast
                // instead.
                Feature layerRow = (Feature)checkbox;
                Table layer1 = layerRow.getLayer();
                if(layer1 != null)
                {
                    // The checkbox state decides between add and remove, keeping the features list
                    // and the selection manager in step. The title then gets the sizes of features
                    // and featureList.
                    if(((CheckBox)this.adaptator).isChecked()){
                        ((FeatureListDialog)layer).features.add(layerRow);
                        ((FeatureListDialog)layer).selectionManager.addFeature2Selection(layerRow, layer1.getId());
                    } else {
                        ((FeatureListDialog)layer).features.remove(layerRow);
                        ((FeatureListDialog)layer).selectionManager.unselectItems(layerRow, layer1.getId());
                    }
            
                    ((FeatureListDialog)layer).updateTitle(((FeatureListDialog)layer).features.size(), ((FeatureListDialog)layer).featureList.size());               	
                    ((FeatureListDialog)layer).mapFragment.repaintSelection();
                }
                else
                {
                    FragmentHelpers.showStringToast(((FeatureListDialog)layer).context, R.string.error_selection, ((FeatureListDialog)layer).context, Toast.LENGTH_SHORT);
                }   
                break;
            case 8:
                (new StockLayerDialog((MapActivity)checkbox, "")).show();
                ((WelcomeDialog)layer).dismiss();
                break;
            case 9:
                ((AlphaTableFragment)layer).firstLoad = false;
                ImageView imageView1 = (ImageView)checkbox;
                // This is the same arrow toggle as case 6, but the drawables come from the
                // activity's Resources and the work is done by the static updateSortIcons and
                // sortBy. getActivity() must return non-null here, so the fragment has to be
                // attached.
                if(imageView1.getDrawable().getConstantState().equals(((AlphaTableFragment)layer).getActivity().getResources().getDrawable(R.drawable.order_arrow_asc).getConstantState())){
                    AlphaTableFragment.updateSortIcons((AlphaTableFragment)layer, imageView1, (DataField)adaptator, ((AlphaTableFragment)layer).getActivity().getResources().getDrawable(R.drawable.order_arrow_desc));
                    AlphaTableFragment.sortBy((AlphaTableFragment)layer, (DataField)adaptator, 3);
                }else{
                    imageView1.getDrawable().getConstantState().equals(((AlphaTableFragment)layer).getActivity().getResources().getDrawable(R.drawable.order_arrow_desc).getConstantState());
                    AlphaTableFragment.updateSortIcons((AlphaTableFragment)layer, imageView1, (DataField)adaptator, ((AlphaTableFragment)layer).getActivity().getResources().getDrawable(R.drawable.order_arrow_asc));
                    AlphaTableFragment.sortBy((AlphaTableFragment)layer, (DataField)adaptator, 2);
                }
                break;
                
            // Default: layer is the tables screen's app.ops.TocAdapter, checkbox the toggle icon and adaptator a
            // GridLayout that may be null. If the icon shows collapse, the panel is hidden (8 is
            // View.GONE) and the icon switches to expand.
            default:    
                ImageView imageView2 = (ImageView)checkbox;
                // The icon counts as collapse only if its drawable shares a ConstantState with a
                // freshly loaded ic_action_collapse.
                boolean collapsed = imageView2.getDrawable().getConstantState().equals(((app.ops.TocAdapter)layer).getContext().getResources().getDrawable(R.drawable.ic_action_collapse).getConstantState());
                GridLayout panel = (GridLayout)adaptator;
                if(collapsed){
                    imageView2.setImageDrawable(((app.ops.TocAdapter)layer).getContext().getResources().getDrawable(R.drawable.ic_action_expand));
                    if(panel != null)
                        panel.setVisibility(View.GONE);
                }
                else{
                    imageView2.setImageDrawable(((app.ops.TocAdapter)layer).getContext().getResources().getDrawable(R.drawable.ic_action_collapse));
                    // The icon goes back to collapse even when there is no panel.
                    if(panel != null)
                        panel.setVisibility(View.VISIBLE);
                }
                break;
        }

    }
}
