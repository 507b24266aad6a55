/*
 * Dialog button listener that cancels the dialog when built with action 0 and ignores clicks for
 * any other value; it never looks at which button was clicked.
 */
package app.map.tools2;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public CancelClickListener(int type) {
        this.action = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                dialog.cancel();
                return;
            default:
                return;
        }
    }
}
