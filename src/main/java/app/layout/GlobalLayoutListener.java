package app.layout;

import android.view.ViewTreeObserver;

import app.listeners.MapActivity;

/**
 * Layout listener of the map view, added on each resume of the map screen: once the view has been
 * laid out (and has its size) it stops listening and redraws the map.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MapActivity activity;
    public final int action;

    public GlobalLayoutListener(MapActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onGlobalLayout() {
        if (activity.mapFragment != null && activity.mapFragment.getView() != null) {
            activity.mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        activity.refresh();
    }
}
