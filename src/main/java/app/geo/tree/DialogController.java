package app.geo.tree;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Button handling of an alert dialog: a button click (ClickListener mode 1) posts message 1 with
 * the dialog, and the handler dismisses that dialog on the main thread after the click returns.
 */
public final class DialogController {
    public static final int MSG_DISMISS_DIALOG = 1;

    public final DialogInterface dialog;
    public final Handler handler;

    public DialogController(DialogInterface dialog) {
        this.dialog = dialog;
        this.handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == MSG_DISMISS_DIALOG) {
                ((DialogInterface) message.obj).dismiss();
                return true;
            }
            return false;
        });
    }
}
