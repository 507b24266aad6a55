/*
 * Toggles a table-of-contents section when its arrow icon is clicked. The actual showing and
 * hiding is done by TocAdapter.setCollapsed and setExpanded, which receive the icon and the
 * section's ViewGroup. Every value of switchvalue runs the same test, so the number does not
 * change what a click does.
 */
package app.imports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.vellanor.ita.crtdrd.R;

public final class ExpandCollapseListener implements View.OnClickListener 
{
    public final int switchvalue;
    public final ImageView panel;
    public final ViewGroup layer;
    public final TocAdapter ctx;
    
    public ExpandCollapseListener(TocAdapter ctx, ImageView panel, ViewGroup layer, int switchint)
    {
        this.switchvalue = switchint;
        this.ctx = ctx;
        this.panel = panel;
        this.layer = layer;
    }

    @Override
    public final void onClick(View v)
    {
        
        switch(switchvalue){
            case 0: 
                // The icon's current drawable holds the state. If it shares a ConstantState with
                // ic_action_collapse, the section is open and gets collapsed; otherwise it gets
                // expanded. panel must already have a drawable set.
                if(panel.getDrawable().getConstantState().equals(ctx.context.getResources().getDrawable(R.drawable.ic_action_collapse).getConstantState()))
                {
                    ctx.setCollapsed(panel, layer);
                }
                else
                {
                    ctx.setExpanded(panel, layer);
                } 
                break;
            case 1:
                if(panel.getDrawable().getConstantState().equals(ctx.context.getResources().getDrawable(R.drawable.ic_action_collapse).getConstantState())){
                    ctx.setCollapsed(panel, layer);
                }
                else
                {
                    ctx.setExpanded(panel, layer);
                } 
                break;
            default:    
                if(panel.getDrawable().getConstantState().equals(ctx.context.getResources().getDrawable(R.drawable.ic_action_collapse).getConstantState()))
                {
                    ctx.setCollapsed(panel, layer);
                }
                else
                {
                    ctx.setExpanded(panel, layer);
                } 
        }

    }
}
