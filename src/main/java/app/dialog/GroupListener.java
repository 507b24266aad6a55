package app.dialog;

import android.view.View;

/**
 * Opens the options menu of a catalog group or of one of its entries.
 */
public interface GroupListener {
    void showPopupMenu(View clicked, int groupPosition, int childPosition);
}
