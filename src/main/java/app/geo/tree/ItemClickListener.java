package app.geo.tree;

import android.view.View;
import android.widget.AdapterView;

import app.symbology.SymbologyChooserDialog;
import app.symbology.SymbologyEntry;
import app.symbology.listener.SymbologyListener;

import java.util.List;

/**
 * Item click of a grid or list; the code picks the owner. 2: a symbology of SymbologyChooserDialog
 * is picked; every listener registered in the dialog is told, and the dialog closes.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int action;
    public final Object owner;
    public final List items;

    public ItemClickListener(int action, Object owner, List items) {
        this.action = action;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.action) {
            case 2: {
                SymbologyChooserDialog dialog = (SymbologyChooserDialog) this.owner;
                SymbologyEntry entry = (SymbologyEntry) this.items.get(position);
                for (SymbologyListener listener : dialog.chosen) {
                    listener.onSymbologySelected(entry);
                }
                dialog.dismiss();
                return;
            }
            default:
                return;
        }
    }
}
