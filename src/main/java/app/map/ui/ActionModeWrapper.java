package app.map.ui;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

/**
 * Framework ActionMode wrapping a support ActionMode, which it keeps in wrappedMode so
 * LayerMenuHelper can find the wrapper made for a given mode.
 */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public final ActionMode wrappedMode;

    public ActionModeWrapper(Context context, ActionMode supportActionMode) {
        super(context, supportActionMode);
        this.wrappedMode = supportActionMode;
    }
}
