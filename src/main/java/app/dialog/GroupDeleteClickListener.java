/*
 * Dialog button listener that forwards the stored group and child positions to the catalog's
 * child-selection handler, whatever button was pressed. It takes the catalog and adapter from the
 * owning MsServiceDismissListener.
 */
package app.dialog;

import android.content.DialogInterface;

public final class GroupDeleteClickListener implements DialogInterface.OnClickListener {

    private final MsServiceDismissListener owner;
    private final int groupPosition;
    private final int childPosition;

    public GroupDeleteClickListener(MsServiceDismissListener owner, int groupPosition, int childPosition) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MsServiceDismissListener serviceDismissListener = this.owner;
        MapServiceCatalogDialog.onChildSelected(serviceDismissListener.owner, serviceDismissListener.listener, groupPosition,
                childPosition);
    }
}
