/*
 * Handles the two controls of the bookmark edit dialog: action 0 clears the name field, and any
 * other action validates the typed name and saves it onto the bookmark held in the dialog's static
 * editingBookmark field. A name is accepted when it is non-empty and either no stored bookmark has
 * it or it equals the bookmark's current name. It is then written into the bookmark and saved
 * through the dialog's store, an optional success toast is shown, and the dialog closes.
 */
package app.bookmark2;

import android.view.View;
import android.widget.Toast;

import app.dialog.FragmentHelpers;
import app.model.FeatureRecord;

import es.vellanor.ita.crtdrd.R;

public final class BookmarkEditClickListener implements View.OnClickListener {

    public final BookmarkEditDialog dialog;
    public final int action;

    public BookmarkEditClickListener(BookmarkEditDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0:
                dialog.nameInput.setText(null);
                break;
            default:
                try {
                    // Empty input falls through to the no-name toast, and the dialog stays open.
                    if (dialog.nameInput.getText().length() > 0) {
                        FeatureRecord duplicate = this.dialog.store.findByName(this.dialog.nameInput.getText().toString());
                        // Keeping the unchanged name is allowed even though findByName then finds
                        // the bookmark itself; e.g. saving "Home" unchanged passes, while renaming
                        // to an existing "Work" shows the name-exists toast.
                        if (duplicate == null || this.dialog.nameInput.getText().toString().equals(BookmarkEditDialog.editingBookmark.name)) {
                            BookmarkEditDialog.editingBookmark.name = this.dialog.nameInput.getText().toString();
                            this.dialog.store.save(BookmarkEditDialog.editingBookmark);
                            // successMessage is static and may be null, in which case saving shows
                            // no toast.
                            if (BookmarkEditDialog.successMessage != null) {
                                Toast.makeText(this.dialog.activity, BookmarkEditDialog.successMessage, Toast.LENGTH_SHORT).show();
                            }
                            this.dialog.dismiss();
                        } else {
                            Toast.makeText(this.dialog.activity, this.dialog.activity.getString(R.string.error_bookmark_edit_nameexists), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this.dialog.activity, this.dialog.activity.getString(R.string.error_bookmark_edit_noname), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any store error is logged and reported with a generic bookmark error toast,
                    // and the dialog stays open.
                    BookmarkEditDialog.log.error("Error al asignar nombre al marcador",e);
                    FragmentHelpers.showStringToastForHost(this.dialog.activity, R.string.error_bookmark, this.dialog.activity,Toast.LENGTH_SHORT);
                }
        }
    }
}
