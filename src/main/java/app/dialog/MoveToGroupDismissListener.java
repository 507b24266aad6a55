/*
 * After the move-to-group dialog closes, reloads the named group from the catalog repository into
 * the expandable adapter, tells its views to refresh, and expands the group that matches the name
 * selected in that dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import es.vellanor.ita.crtdrd.R;

import java.io.IOException;

public final class MoveToGroupDismissListener implements DialogInterface.OnDismissListener {
    public final MapServiceCatalogDialog groupManager;
    public final CatalogExpandableAdapter adapter;
    public final String groupName;
    public final MoveToGroupDialog result;

    public MoveToGroupDismissListener(MapServiceCatalogDialog mapServiceCatalogDialog, CatalogExpandableAdapter catalogExpandableAdapter, String groupName, MoveToGroupDialog moveToGroupDialog) {
        this.groupManager = mapServiceCatalogDialog;
        this.adapter = catalogExpandableAdapter;
        this.groupName = groupName;
        this.result = moveToGroupDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        CatalogExpandableAdapter catalogExpandableAdapter = this.adapter;
        try {
            // readRepository must succeed before the notify and expand steps; an IOException skips
            // both, logs the error and shows a toast on the catalog's activity.
            this.groupManager.readRepository(catalogExpandableAdapter, this.groupName);
            catalogExpandableAdapter.notifyDataSetChanged();
            MapServiceCatalogDialog.expandMatchingGroup(this.groupManager, catalogExpandableAdapter, this.result.selection.name);
        } catch (IOException e) {
            MapServiceCatalogDialog.LOG.error(Integer.valueOf(R.string.error_movingToGroup), e);
            Toast.makeText(this.groupManager.activity, R.string.error_movingToGroup, Toast.LENGTH_SHORT).show();
        }
    }
}
