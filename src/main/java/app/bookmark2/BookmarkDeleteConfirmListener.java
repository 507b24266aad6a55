/*
 * Carries out the answer to the delete confirmation: a code of 0 does nothing, and any other code
 * removes the bookmark from the list dialog's store, reloads the list and refreshes the title. It
 * then either drops the row from the adapter or closes the dialog when no bookmarks remain. The
 * list dialog is reached through the click listener this was built with and that listener's
 * adapter source. Removal and the list refresh sit in separate try blocks, so a failed removal
 * stops before the UI is touched, while a failure after removal is logged and reported with the
 * same error toast.
 */
package app.bookmark2;

import android.content.DialogInterface;
import android.widget.Toast;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtdrd.R;

public final class BookmarkDeleteConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Action code set by the click listener: 0 for cancel, anything else for accept; the dialog's
     * own button parameter is ignored in favour of it.
     */
    public final int which;
    public final BookmarkDeleteClickListener owner;

    public BookmarkDeleteConfirmListener(BookmarkDeleteClickListener owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0:
                break;
            default:
                try {
                    ((BookmarkListDialog) owner.owner.source).bookmarkStore.remove(owner.bookmark);
                } catch (Exception e) {
                    // On a failed removal this logs, shows the error toast and breaks out of the
                    // switch, so the list is not reloaded.
                    BookmarkListDialog.LOG.error("Error al eliminar el bookmark", e);
                    FragmentHelpers.showStringToastForHost(((BookmarkListDialog) owner.owner.source).activity, R.string.error_bookmarkdelete, ((BookmarkListDialog) owner.owner.source).activity, Toast.LENGTH_SHORT);
                    break;
                }
                try {
                    ((BookmarkListDialog) owner.owner.source).bookmarks = ((BookmarkListDialog) owner.owner.source).bookmarkStore.getAll();
                    ((BookmarkListDialog) owner.owner.source).updateTitle();
                    // The count checked comes from the freshly reloaded store, not the adapter;
                    // with one bookmark left the row at owner.which is removed from the adapter,
                    // with none left the whole dialog is dismissed instead.
                    if (((BookmarkListDialog) owner.owner.source).bookmarks.size() > 0) {
                        ((BookmarkListDialog) owner.owner.source).adapter.remove(((BookmarkListDialog) owner.owner.source).adapter.getItem(owner.which));
                        ((BookmarkListDialog) owner.owner.source).adapter.notifyDataSetChanged();
                    } else {
                        ((BookmarkListDialog) owner.owner.source).dismiss();
                    }
                    // The success toast is shown in both branches, including right after
                    // dismissing the dialog.
                    Toast.makeText(((BookmarkListDialog) owner.owner.source).activity, ((BookmarkListDialog) owner.owner.source).activity.getString(R.string.successfully_bookmarkdelete), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    BookmarkListDialog.LOG.error("Error al eliminar el bookmark", e);
                    FragmentHelpers.showStringToastForHost(((BookmarkListDialog) owner.owner.source).activity, R.string.error_bookmarkdelete, ((BookmarkListDialog) owner.owner.source).activity, Toast.LENGTH_SHORT);
                }
        }
    }
}
