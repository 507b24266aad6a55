/*
 * Dialog click listener that ignores every click and its constructor argument.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(int i) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
