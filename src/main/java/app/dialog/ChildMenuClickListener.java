/*
 * Reacts to the popup menu of one layer entry in the map service catalog, using the group and
 * child positions and the child name captured when the menu was built. Load hands the positions to
 * the catalog's selection handler, and edit opens the service dialog for the layer. Move-to shows
 * a dialog for choosing another group, and delete asks for confirmation before a delete listener
 * acts. Branches that need the layer read it from the adapter at click time, so the positions must
 * still point at the same layer.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.PopupMenu;

import ogc.wms.WmsLayer;

import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

public final class ChildMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private final MapServiceCatalogDialog owner;
    private final CatalogExpandableAdapter adapter;
    private final int groupPosition;
    private final int childPosition;
    private final String childName;

    public ChildMenuClickListener(MapServiceCatalogDialog owner, CatalogExpandableAdapter adapter, int groupPosition, int childPosition, String childName) {
        this.owner = owner;
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.childName = childName;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        final int itemId = item.getItemId();
        final int childPosition = this.childPosition;
        final MapServiceCatalogDialog owner = this.owner;
        final int groupPosition = this.groupPosition;
        final CatalogExpandableAdapter adapter = this.adapter;

        // Gestionar el caso en el que se selecciona load layer
        if (itemId == R.id.action_item_load) {
            // Load layer position
            MapServiceCatalogDialog.onChildSelected(owner, adapter, groupPosition, childPosition);

        } else if (itemId == R.id.action_item_edit) {
            // Gestionar el caso en el que se selecciona edit
            final WmsLayer selLayer = (WmsLayer) adapter.getChild(groupPosition, childPosition);
            MapServiceCatalogDialog.showServiceDialog(owner, adapter, this.childName, selLayer, this.childPosition, itemId);

        } else if (itemId == R.id.action_item_move_to) {
            // Gestionar el caso en el que se selecciona move to group
            final String selNode = this.childName;
            final int selIndex = childPosition;
            final MapServiceCatalogDialog currentDialog = owner;

            final WmsLayer selLayer = (WmsLayer) adapter.getChild(groupPosition, childPosition);

            //movemos el elemento seleccionado a otro grupo
            ArrayList<String> groupsList = new ArrayList<>();
            // The candidate targets are every adapter group except the layer's own. remove drops
            // only the first equal name, and a group missing from the list leaves it unchanged.
            groupsList.addAll(adapter.groups);
            groupsList.remove(selLayer.group);

            //colapsamos el grupo que contenía la capa
            owner.groupList.collapseGroup(groupPosition);

            final MoveToGroupDialog moveToGroupDialog = new MoveToGroupDialog(owner.activity, groupsList, selNode, selIndex,
                    selLayer, owner.serviceName);
            moveToGroupDialog.show();
            // The dismiss listener is attached after show and is given the move dialog itself, so
            // it can act on that dialog once it closes.
            moveToGroupDialog.setOnDismissListener(new MoveToGroupDismissListener(currentDialog, adapter, selNode, moveToGroupDialog));

        } else if (itemId == R.id.action_item_delete) {
            // Gestionar el caso en el que se selecciona delete
            final String selName = this.childName;
            final int selindex = childPosition;
            final MapServiceCatalogDialog mapServiceCatalogDialog = owner;

            final WmsLayer selLayer = (WmsLayer) adapter.getChild(groupPosition, childPosition);

            ContextThemeWrapper tmw = new ContextThemeWrapper(owner.activity, android.R.style.Theme_Holo_Dialog);
            // diálogo para confirmar el borrado del servicio
            AlertDialog confirmDialog = new AlertDialog.Builder(tmw)
                    .setTitle(String.format(mapServiceCatalogDialog.activity.getString(R.string.deleteMSService), mapServiceCatalogDialog.serviceName))
                    .setPositiveButton(R.string.accept, new DeleteMsServiceListener(owner, selName, selindex, selLayer, adapter))
                    .setNegativeButton(R.string.cancel, new NoOpClickListener(1))
                    .create();

            // Accepting runs DeleteMsServiceListener with the layer, its name and its index.
            // Cancelling runs a no-op listener, so nothing changes.
            confirmDialog.show();
        }

        // Every branch reports the click as not consumed, and so does an unmatched item id.
        return false;
    }
}
