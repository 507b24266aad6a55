/*
 * Attach-state listener that, when its view is attached to a window, unregisters itself and asks
 * for window insets to be applied again to that view; detaching does nothing.
 */
package app.ui.keyboard;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewAttachListener
        implements View.OnAttachStateChangeListener {
    public ViewAttachListener() {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // Removing itself first means the insets request runs only on the first attach.
        v.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(v);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
