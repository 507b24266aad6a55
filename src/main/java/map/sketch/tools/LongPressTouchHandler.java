package map.sketch.tools;

import android.os.Handler;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

/**
 * Wraps a {@link SketchTouchListener} and detects long presses: a press held
 * for a second without moving more than 10 pixels runs a separate task.
 *
 */
public final class LongPressTouchHandler implements SketchTouchListener {

    /**
     * Delegate handler that actually does something
     */
    public final SketchTouchListener delegate;

    /**
     * Handler for timing
     */
    public final Handler handler = new Handler();

    /**
     * Task to be invoked on a long press
     */
    public final androidx.activity.ActionRunnable longPressTask = new androidx.activity.ActionRunnable(this, 15);

    /**
     * Fragment being controlled if the task does something
     */
    public final CrtdrdMapFragment fragment;

    /**
     * Sketch being controlled if the task does something
     */
    public SketchManager sketchManager;

    /**
     * True if the user is currently pressed and holding
     */
    public boolean pressed;

    /**
     * Location where pressed down
     */
    public double downX, downY;

    /**
     * @param fragment map
     * @param delegate Handler that actually does something
     */
    public LongPressTouchHandler(CrtdrdMapFragment fragment, SketchTool delegate) {
        this.fragment = fragment;
        this.delegate = delegate;
        pressed = false;
    }


    @Override
    public void onSketchChanged(Sketch sketch) {
        delegate.onSketchChanged(sketch);
    }


    @Override
    public void onTouchDown(SketchManager sketchManager, MotionEvent event) {

        downX = event.getX();
        downY = event.getY();
        // The long-press task fires 1000 ms after touch down unless a move beyond the tolerance,
        // or a touch up, removes it first.
        handler.postDelayed(longPressTask, 1000);

        // Start
        this.sketchManager = sketchManager;
        pressed = true;
        delegate.onTouchDown(sketchManager, event);
    }


    @Override
    public void cancel() {
    }


    /**
     * A long click reported by the map counts as the long press: the pending task runs now.
     */
    public void onMapLongPress(LatLng location) {
        handler.removeCallbacks(longPressTask);
        longPressTask.run();
    }


    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
        // While the press is held, moves within the tolerance are swallowed and not forwarded. The
        // first move past it cancels the long press and is forwarded. Every move after that is
        // forwarded too.
        if (pressed) {
            double dx = downX - event.getX();
            double dy = downY - event.getY();

            boolean cancel = false;
            // The tolerance is a 10-pixel square checked per axis, so dx = 8, dy = 8 still counts
            // as holding.
            if (Math.abs(dx) > 10.0 || Math.abs(dy) > 10.0) {
                cancel = true;
            }

            if (!cancel) {
                return;
            } else {
                pressed = false;
                handler.removeCallbacks(longPressTask);
            }
        }
        delegate.onTouchMove(sketchManager, event);
    }


    @Override
    public void onTouchUp(SketchManager sketchManager, MotionEvent event) {
        // Releasing before the timeout cancels the pending task. Touch up is always forwarded to
        // the delegate.
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(longPressTask);
        }
        delegate.onTouchUp(sketchManager, event);
    }

}
