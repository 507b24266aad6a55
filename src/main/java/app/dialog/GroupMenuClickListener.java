/*
 * Handles the popup menu of a catalog group. Delete asks for confirmation before a delete listener
 * acts, and edit opens the group dialog for renaming. Any other item does nothing, and every click
 * is reported as not consumed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.PopupMenu;

import es.vellanor.ita.crtdrd.R;

public final class GroupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private final MapServiceCatalogDialog owner;
    private final CatalogExpandableAdapter adapter;
    private final int groupPosition;
    private final String groupName;

    public GroupMenuClickListener(int groupPosition, CatalogExpandableAdapter adapter, MapServiceCatalogDialog owner, String groupName) {
        this.owner = owner;
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.groupName = groupName;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        final int itemId = item.getItemId();
        final CatalogExpandableAdapter adapter = this.adapter;
        // Read from the adapter at click time, while groupName is the name captured when the menu
        // was built. Both are handed on, so a change in between is visible to the handlers.
        final String currentName = (String) adapter.getGroup(this.groupPosition);
        final String groupName = this.groupName;
        final MapServiceCatalogDialog owner = this.owner;

        // Gestionar el caso en el que se selecciona delete group
        if (itemId == R.id.action_group_delete) {
            ContextThemeWrapper tmw = new ContextThemeWrapper(owner.activity, android.R.style.Theme_Holo_Dialog);
            // dialogo para confirmar el borrado del grupo
            AlertDialog confirmDialog = new AlertDialog.Builder(tmw).setTitle(R.string.deleteGroup)
                    .setPositiveButton(R.string.accept, new androidx.appcompat.widget.DeleteGroupClickListener(owner, groupName, currentName, adapter))
                    .setNegativeButton(R.string.cancel, new NoOpClickListener(0))
                    .create();

            confirmDialog.show();

        } else if (itemId == R.id.action_group_edit) {
            //  Gestionar el caso en el que se selecciona Rename group
            MapServiceCatalogDialog.showGroupDialog(owner, adapter, groupName, currentName, itemId);
        }
        return false;
    }
}
