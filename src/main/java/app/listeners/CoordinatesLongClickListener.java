package app.listeners;

import android.view.View;

/**
 * Long click on the coordinates panel of the map screen. The first commit gives no hint of its
 * action, so the long click is left unconsumed and the panel's own handling applies.
 */
public final class CoordinatesLongClickListener implements View.OnLongClickListener {

    public final MapActivity activity;

    public CoordinatesLongClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
