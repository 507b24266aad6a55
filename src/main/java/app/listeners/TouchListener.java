package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

/**
 * Touch handler of the map screen. Action 0 (drawer layout) leaves every touch unconsumed.
 * Action 1 (add button) starts the creation for the active layer when the touch is released:
 * a point or (photo layer) a photo point at the map centre, or the line or polygon creation menu.
 */
public final class TouchListener implements View.OnTouchListener {

    public final MapActivity activity;
    public final int action;

    public TouchListener(MapActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (action) {
            case 0:
                return false;
            default:
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Layer layer = activity.layerPanel != null ? activity.layerPanel.activeLayer : null;
                if (!(layer instanceof VectorialLayer)) {
                    return true;
                }
                int type = ((VectorialLayer) layer).getVectorialType();
                if (type == 10 || type == 40) {
                    GoogleMap map = activity.mapFragment.googleMap;
                    if (map != null && map.getCameraPosition() != null) {
                        if (type == 10) {
                            activity.startCreatePoint(map.getCameraPosition().target);
                        } else {
                            activity.startPhotoPoint(map.getCameraPosition().target);
                        }
                    }
                } else if (type == 20) {
                    activity.showLineCreationMenu(layer);
                } else if (type == 30) {
                    activity.showPolygonCreationMenu(layer);
                }
                return true;
        }
    }
}
