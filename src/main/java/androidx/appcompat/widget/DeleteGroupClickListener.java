/*
 * Handles the confirming click of a group deletion by writing through the owner's repository
 * writer, then reloading and redrawing the catalog list, with IOException reported to the log and
 * to the user.
 */
package androidx.appcompat.widget;

import android.content.DialogInterface;
import android.widget.Toast;

import app.dialog.CatalogExpandableAdapter;
import app.dialog.MapServiceCatalogDialog;

import es.vellanor.ita.crtcyl.client.configure.MapServiceRepositoryWriter;
import es.vellanor.ita.crtdrd.R;

import java.io.IOException;

/**
 * Accept button of the "delete group" question of a map service catalog: the group is removed
 * from the repository file, which is read again into the list.
 */
public final class DeleteGroupClickListener implements DialogInterface.OnClickListener {

    public final MapServiceCatalogDialog owner;
    public final String repositoryPath;
    public final String groupName;
    public final CatalogExpandableAdapter adapter;

    public DeleteGroupClickListener(MapServiceCatalogDialog owner, String repositoryPath, String groupName, CatalogExpandableAdapter adapter) {
        this.owner = owner;
        this.repositoryPath = repositoryPath;
        this.groupName = groupName;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MapServiceCatalogDialog owner = this.owner;
        try {
            // If deleteGroup throws, the reload and redraw below are skipped, so the list keeps
            // showing the group.
            MapServiceRepositoryWriter.getInstance(owner.activity, owner.serviceName).deleteGroup(this.repositoryPath, this.groupName);
            // The reread must come before notifyDataSetChanged, or the adapter would redraw from
            // its old contents.
            owner.readRepository(this.adapter, this.repositoryPath);
            this.adapter.notifyDataSetChanged();
        } catch (IOException e) {
            // The service name fills the placeholder of the localized message, and the same text
            // goes to the log and to the toast.
            String message = String.format(owner.activity.getString(R.string.error_writeMSRepository), owner.serviceName);
            MapServiceCatalogDialog.LOG.error(message, e);
            Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
