package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.ServiceEditDialog;

/**
 * Watches the URL field of ServiceEditDialog (code 2): a changed URL drops the result of an
 * earlier check, so validateUrl waits for the check of the new one.
 */
public final class UrlTextWatcher implements TextWatcher {

    public final Object owner;
    public final int action;

    public UrlTextWatcher(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.action) {
            case 2:
                ((ServiceEditDialog) this.owner).urlValid = null;
                return;
            default:
                return;
        }
    }
}
