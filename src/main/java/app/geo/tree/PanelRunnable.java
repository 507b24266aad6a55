/*
 * Runnable with two jobs for a DefinitionQueryButtonListener owner, picked by mode. Mode 0 flushes
 * the panel invalidations collected in the owner's feature mask. Any other mode shows the
 * action-mode popup at the top of the screen and fades its view in when the sub-decor allows it.
 */
package app.geo.tree;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import compat.PropertyAnimator;
import compat.ViewLayoutCompat;
import compat.ViewTagStore;

public final class PanelRunnable implements Runnable {
    public final int mode;

    public final DefinitionQueryButtonListener owner;

    public PanelRunnable(DefinitionQueryButtonListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Invalidate the panels that were flagged while the runnable was pending
                if ((owner.invalidatePanelFeatures & 1) != 0) {
                    owner.invalidatePanel(0);
                }
                if ((owner.invalidatePanelFeatures & 0x1000) != 0) {
                    owner.invalidatePanel(108);
                }
                // The posted flag and the mask are both cleared after invalidating, so flags set
                // later start from an empty mask.
                owner.invalidatePanelPosted = false;
                owner.invalidatePanelFeatures = 0;
                return;
            default: {
                // Show the action mode popup, fading it in when the layout is ready
                owner.actionModePopup.showAtLocation(owner.actionModeView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                PropertyAnimator previous = owner.fadeAnimation;
                if (previous != null) {
                    previous.cancel();
                }
                boolean animate;
                // Fading needs an installed sub-decor that has been laid out; otherwise the view
                // is shown at full alpha at once.
                if (owner.subDecorInstalled) {
                    ViewGroup subDecor = owner.subDecor;
                    animate = subDecor != null && ViewLayoutCompat.isLaidOut(subDecor);
                } else {
                    animate = false;
                }
                if (animate) {
                    // Alpha starts at 0 and the animator drives it to 1. Visibility is left to the
                    // listener, whose c() in mode 0 sets VISIBLE and whose a() clears
                    // fadeAnimation.
                    owner.actionModeView.setAlpha(0.0F);
                    PropertyAnimator fade = ViewTagStore.animate(owner.actionModeView);
                    fade.alpha(1.0F);
                    owner.fadeAnimation = fade;
                    fade.setListener(new AnimatorEndListener(this, 0));
                } else {
                    owner.actionModeView.setAlpha(1.0F);
                    owner.actionModeView.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }
}
