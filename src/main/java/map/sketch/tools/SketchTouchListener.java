package map.sketch.tools;

import android.view.MotionEvent;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;

/**
 * Listener for interaction while sketching shapes
 *
 */
public interface SketchTouchListener {
    /**
     * Called when user first touches the screen to add/move a point
     *
     * @param sketchManager
     *            SketchManager
     * @param event
     *            MotionEvent
     */
    void onTouchDown(SketchManager sketchManager, MotionEvent event);

    /**
     * Called when user moves finger to add/move a point
     *
     * @param sketchManager
     *            SketchManager
     * @param event
     *            MotionEvent
     */
    void onTouchMove(SketchManager sketchManager, MotionEvent event);

    /**
     * Called when user removes finger to finish adding/moving a point
     *
     * @param sketchManager
     *            SketchManager
     * @param event
     *            MotionEvent
     */
    void onTouchUp(SketchManager sketchManager, MotionEvent event);

    /**
     * Called when the shape changes so the listener can update the
     * visualisation
     */
    void onSketchChanged(Sketch sketch);

    /**
     * Cancel any gesture involving touches
     */
    void cancel();


}
