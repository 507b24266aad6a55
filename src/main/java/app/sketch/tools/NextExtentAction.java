/*
 * Toolbar action that, when activated, moves the map one step forward in the map fragment's extent
 * history and then hands control back to the drawing tool that was active before. The fragment
 * owns the history list and the current index; this action only reads them and calls the
 * fragment's navigation method. The touch and map callbacks do nothing, because all the work
 * happens on activation.
 */
package app.sketch.tools;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;


import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class NextExtentAction extends app.map.edit.SketchToolBase {
    public static final Log log = LogFactory.getLog(NextExtentAction.class);
    /**
     * The fragment whose extentHistory and extentIndex are read on activation.
     */
    public final CrtdrdMapFragment mapFragment;

    public NextExtentAction(Context context, Activity activity, FeedbackView feedbackView,
            CrtdrdMapFragment mapFragment, LayerTocController toolbarManager, SelectionManager selectionManager,
            Action action) {
        super(context, activity, feedbackView, toolbarManager, selectionManager, action);
        this.mapFragment = mapFragment;
        itemId = 30721943;
        icon = R.drawable.ic_action_next_item;
        title = context.getResources().getString(R.string.action_nextextent);
        context.getResources().getString(R.string.action_nextextent);
    }

    @Override
    public final void onTouchMove(SketchManager manager, MotionEvent event) {}

    @Override
    public final void onMapRelease(LatLng latLng) {}

    @Override
    public final void onMapPress(LatLng latLng) {}

    @Override
    public final void onTouchStart(SketchManager manager, MotionEvent event) {}

    @Override
    public final void onDeactivate(SketchManager manager) {}

    /**
     * Steps forward in the fragment's extent history, or leaves the map as it is. The previous
     * tool comes back either way.
     */
    @Override
    public final void onActivate(SketchToolBase tool, SketchManager manager) {
        CrtdrdMapFragment fragment = this.mapFragment;
        ArrayList history = fragment.extentHistory;
        // Example: with three saved extents, an index of 2 gives 2 <= 2, so the map moves; an
        // index of 3 gives 3 <= 2, so it stays. An empty history never moves.
        boolean hasNext = history.size() > 0 && fragment.extentIndex <= history.size() - 1;
        if (hasNext) {
            fragment.goToNextExtent();
        }
        // Goes through the static MapActivity.instance, so that activity and its drawTool must
        // exist when the action fires.
        MapActivity.instance.drawTool.restoreTool();
    }

    @Override
    public final void onTouchEnd(SketchManager manager, MotionEvent event) {}
}
