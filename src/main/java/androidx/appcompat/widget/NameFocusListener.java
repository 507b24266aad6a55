package androidx.appcompat.widget;

import android.view.View;

/**
 * Focus listener of the name field of AddNewVectorialLayerActivityDialog (code 1). What a change
 * of focus should do is not shown by the dialog, so it does nothing.
 */
public final class NameFocusListener implements View.OnFocusChangeListener {

    public final Object owner;
    public final int action;

    public NameFocusListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
    }
}
