/*
 * Wraps an app-supplied action-mode callback for a DefinitionQueryButtonListener owner. Create and
 * click are forwarded unchanged, and prepare is forwarded after an insets request on the owner's
 * sub-decor. Destroy forwards first and then tears down the owner's action-mode UI. It cancels the
 * pending popup show and fades the bar out with an AnimatorEndListener in mode 2, whose a() hides
 * the bar and kills its mode. Finally it tells the app callback, clears owner.actionMode and
 * re-applies insets.
 */
package app.geo.tree;

import android.view.MenuItem;
import android.view.View;

import app.map.ui.ActionModeCallback;
import app.map.ui.ActionModeCallbackAdapter;
import app.map.ui.ActionModeSession;

import compat.PropertyAnimator;
import compat.ViewCompatHelper;
import compat.ViewTagStore;

import menu.MenuModel;

public final class ActionModeCallbackWrapper implements ActionModeCallback {
    public final ActionModeCallback wrapped;

    public final DefinitionQueryButtonListener owner;

    public ActionModeCallbackWrapper(DefinitionQueryButtonListener owner, ActionModeCallbackAdapter wrapped) {
        this.owner = owner;
        this.wrapped = wrapped;
    }

    @Override
    public final boolean onActionItemClicked(final ActionModeSession am, final MenuItem item) {
        return wrapped.onActionItemClicked(am, item);
    }

    @Override
    public final void onDestroyActionMode(
            final ActionModeSession mode) {
        wrapped.onDestroyActionMode(mode);
        final DefinitionQueryButtonListener instance = owner;
        // If we have a popup window, cancel the pending request to show it.
        if (instance.actionModePopup != null) {
            View view = instance.window.getDecorView();
            // Removing showActionModePopup from the decor view stops a queued show from opening
            // the popup after the mode has ended.
            view.removeCallbacks(instance.showActionModePopup);
        }

        // If the action mode view exists, fade it out
        if (instance.actionModeView != null) {
            // A fade still running from the show is cancelled so that two animators do not drive
            // the same view's alpha.
            if (instance.fadeAnimation != null) {
                instance.fadeAnimation.cancel();
            }

            PropertyAnimator fade
                    = ViewTagStore.animate(instance.actionModeView);
            fade.alpha(0f);
            instance.fadeAnimation = fade;

            // Mode 2 makes the listener cast its owner to this wrapper and reach the same
            // DefinitionQueryButtonListener through it.
            fade.setListener(new AnimatorEndListener(this,2));
        }

        if (instance.appCallback != null) {
            instance.appCallback.onActionModeFinished();
        }
        // actionMode is cleared before insets are re-requested and onActionModeChanged runs, so
        // both see no active mode.
        instance.actionMode = null;
        ViewCompatHelper.requestApplyInsets(instance.subDecor);
        instance.onActionModeChanged();
    }

    @Override
    public final boolean onPrepareActionMode(
            final ActionModeSession am,
            final MenuModel menu) {
        // Insets are re-requested on the sub-decor on every prepare, before the wrapped callback
        // runs.
        ViewCompatHelper.requestApplyInsets(owner.subDecor);
        return wrapped.onPrepareActionMode(am, menu);
    }

    @Override
    public final boolean onCreateActionMode(
            final ActionModeSession am, final MenuModel menu) {
        return wrapped.onCreateActionMode(am, menu);
    }
}
