/*
 * Handles a tap on a bookmark row's delete control by asking for confirmation in a Holo-themed
 * alert dialog. The accept button gets a BookmarkDeleteConfirmListener built with 1 and the cancel
 * button one built with 0. Both keep this listener, so the confirm step can reach the row's
 * adapter, bookmark and position.
 */
package app.bookmark2;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.model.FeatureRecord;

import es.vellanor.ita.crtdrd.R;

public final class BookmarkDeleteClickListener implements View.OnClickListener {

    public final ListItemAdapter owner;
    public final FeatureRecord bookmark;
    /**
     * Row position of the bookmark in the owning dialog's adapter, used later to remove that row.
     */
    public final int which;

    public BookmarkDeleteClickListener(ListItemAdapter owner, FeatureRecord bookmark, int which) {
        this.owner = owner;
        this.bookmark = bookmark;
        this.which = which;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's source is cast to BookmarkListDialog, so this listener only works when the
        // adapter is hosted by that dialog; that dialog's activity supplies the theme context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(((BookmarkListDialog) owner.source).activity, android.R.style.Theme_Holo_Dialog));
        builder.setTitle(R.string.bookmarkdelete_question);
        builder.setPositiveButton(R.string.accept, new BookmarkDeleteConfirmListener(this,1));
        builder.setNegativeButton(R.string.cancel, new BookmarkDeleteConfirmListener(this,0));
        builder.create().show();
    }
}
