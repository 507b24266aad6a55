/*
 * Builds the Holo-themed dialog for renaming a bookmark: it inflates its layout, opens a
 * BookmarkStore on the activity and fills the name field from the static editingBookmark. It also
 * wires the close and accept views to BookmarkEditClickListener with actions 0 and 1. Callers must
 * set editingBookmark, and optionally successMessage, before constructing it, since the
 * constructor reads editingBookmark at once; both fields are static, so every instance shares
 * them. Touches outside the dialog do not close it.
 */
package app.bookmark2;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.bookmark.BookmarkStore;
import app.listeners.MapActivity;
import app.model.FeatureRecord;

import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BookmarkEditDialog extends Dialog {
    public static final Log log = LogFactory.getLog(BookmarkEditDialog.class);
    /**
     * The bookmark to be edited using this dialog
     */
    public static FeatureRecord editingBookmark;
    /**
     * The message shown uppon successful edition.
     */
    public static String successMessage;

    public final MapActivity activity;
    /**
     * Owner's bookmark store
     */
    public BookmarkStore store;
    /**
     * Holds the name of the bookmark, active for editing
     */
    public EditText nameInput;
    /**
     * Used for dialog handle.
     */
    public ImageView closeButton;
    public Button acceptButton;

    public BookmarkEditDialog(MapActivity activity) {
        super(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        this.setContentView(R.layout.bookmark_edit_dialog);
        this.activity = activity;
        this.setTitle(activity.getString(R.string.bookmark_edit_title));
        this.setCanceledOnTouchOutside(false);
        // Setup failures are only logged, so after an error the dialog can still be shown with
        // some fields or listeners left unset.
        try {

            this.store = new BookmarkStore(activity);
            this.nameInput = (EditText) this.findViewById(R.id.bookmark_add_name);
            this.nameInput.setText(BookmarkEditDialog.editingBookmark.name);
            this.closeButton = (ImageView) this.findViewById(R.id.bookmark_add_x);
            this.acceptButton = (Button) this.findViewById(R.id.bookmark_add_accept);
            this.closeButton.setOnClickListener(new BookmarkEditClickListener(this,0));
            this.acceptButton.setOnClickListener(new BookmarkEditClickListener(this,1));
        } catch (Exception e) {
            BookmarkEditDialog.log.error("Error al inicializar la lista de bookmarks", e);
        }
    }
}
