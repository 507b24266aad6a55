/*
 * Confirms a vertex deletion: the dialog's button calls the tool's removeVertex for the stored
 * index, then closes the dialog.
 */
package map.sketch.tools;

import android.content.DialogInterface;

/**
 * Receptor de eventos para borrado de nodos
 */
public final class DeletePointListener implements DialogInterface.OnClickListener {
    
    public final SketchTool tool;
    public final int index;
    
    public DeletePointListener(final SketchTool pTool, final int pIndex) {        
        super();        
        this.tool = pTool;        
        this.index = pIndex;        
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        // The boolean result is dropped; on refusal, removeVertex already shows a toast and sets
        // the canceled state.
        this.tool.removeVertex(this.index);
        dialog.cancel();
    }
}
