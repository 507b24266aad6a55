/*
 * Reloads one catalog group after the group edit or create dialog closes. It rereads the
 * repository entries for groupName into the adapter, then refreshes the list. If the read fails
 * with an IOException, it logs the error and shows a short toast. The message is the loading-group
 * error for the edit action and the adding-group error for any other action ID.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import es.vellanor.ita.crtdrd.R;

import java.io.IOException;

public final class GroupDismissListener implements DialogInterface.OnDismissListener {

  public final CatalogExpandableAdapter adapter;
  public final MapServiceCatalogDialog owner;
  public final String groupName;
  public final int actionId;

  public GroupDismissListener(int actionId, CatalogExpandableAdapter adapter,
      MapServiceCatalogDialog dialog, String g) {
    super();
    this.owner = dialog;
    this.adapter = adapter;
    this.groupName = g;
    this.actionId = actionId;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    try {
      this.owner.readRepository(this.adapter, this.groupName);
      this.adapter.notifyDataSetChanged();
    } catch (IOException e) {
      MapServiceCatalogDialog.LOG.error(
          this.actionId == R.id.action_group_edit ? R.string.error_loadingGroup
              : R.string.error_addingNewGroup,
          e);
      Toast.makeText(
          this.owner.activity,
          this.actionId == R.id.action_group_edit ? R.string.error_loadingGroup
              : R.string.error_addingNewGroup,
          Toast.LENGTH_SHORT).show();
    }

  }

}
