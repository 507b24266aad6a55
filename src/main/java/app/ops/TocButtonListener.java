/*
 * Handles the TOC toolbar buttons: code 0 does nothing, and any other code saves the table of
 * contents through the adapter's controller.
 */
package app.ops;

import android.view.View;

public final class TocButtonListener implements View.OnClickListener {

    public final int action;
    public final TocAdapter adapter;

    public TocButtonListener(TocAdapter tocAdapter, int i) {
        this.action = i;
        this.adapter = tocAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                return;
            default:
                this.adapter.controller.saveToc();
                return;
        }
    }
}
