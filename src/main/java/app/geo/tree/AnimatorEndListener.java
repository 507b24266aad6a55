/*
 * Animation listener whose mode field fixes both the owner's type and the work done. Mode 0
 * expects a PanelRunnable, mode 1 a DefinitionQueryButtonListener, and any other mode an
 * ActionModeCallbackWrapper. Each resolves to the DefinitionQueryButtonListener whose action-mode
 * view and fadeAnimation it updates. In modes 0 and 1, a() leaves the view fully opaque and c()
 * makes it visible; in other modes a() hides and kills the view, while c() does nothing. Pairing a
 * mode with the wrong owner type fails with ClassCastException.
 */
package app.geo.tree;

import android.view.View;

import compat.ViewCompatHelper;

public final class AnimatorEndListener extends com.vividsolutions.jts.util.MixedHelpers {
    public final int mode;

    public final Object owner;

    public AnimatorEndListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void a() {
        final Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                final DefinitionQueryButtonListener instance = ((PanelRunnable)owner).owner;
                // Both show modes end the same way: alpha is forced to 1, this listener is
                // detached and fadeAnimation is cleared, so the next show or hide starts from no
                // animation.
                instance.actionModeView.setAlpha(1.0f);
                instance.fadeAnimation.setListener(null);
                instance.fadeAnimation = null;
                return;
            }
            case 1: {
                final DefinitionQueryButtonListener local = (DefinitionQueryButtonListener)owner;
                local.actionModeView.setAlpha(1.0f);
                local.fadeAnimation.setListener(null);
                local.fadeAnimation = null;
                return;
            }
            default:
                final DefinitionQueryButtonListener instance = ((ActionModeCallbackWrapper)owner).owner;
                instance.actionModeView.setVisibility(View.GONE);
                // If we have a popup window, remove it from the visible hierarchy.
                if (instance.actionModePopup != null) {
                    instance.actionModePopup.dismiss();
                } else if (instance.actionModeView.getParent() instanceof View) {
                    View b = (View)  (instance.actionModeView.getParent());
                    ViewCompatHelper.requestApplyInsets(b);
                }
                // killMode runs after the view is hidden and the popup dismissed. fadeAnimation
                // must still be set here, since its listener is cleared next.
                instance.actionModeView.killMode();
                // Remove the temporary listener and drop the finished animation.
                instance.fadeAnimation.setListener(null);
                instance.fadeAnimation = null;
                ViewCompatHelper.requestApplyInsets(instance.subDecor);
        }
    }

    @Override
    public final void c() {
        final Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                ((PanelRunnable)owner).owner.actionModeView.setVisibility(View.VISIBLE);
                return;
            }
            case 1: {
                final DefinitionQueryButtonListener local = (DefinitionQueryButtonListener)owner;
                // Show the new bar.
                local.actionModeView.setVisibility(View.VISIBLE);
                // Only a View parent can take the insets request; any other parent is skipped.
                if (local.actionModeView.getParent() instanceof View) {
                    ViewCompatHelper.requestApplyInsets((View)  (local.actionModeView.getParent()));
                }
                return;
            }
            default:
                return;
        }
    }
}
