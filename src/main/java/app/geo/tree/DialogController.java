package app.geo.tree;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Button handling of an alert dialog: a button click (ClickListener mode 1) posts message 1 with
 * the dialog to the handler.
 */
public final class DialogController {
    public DialogInterface dialog;
    public Handler handler;
}
