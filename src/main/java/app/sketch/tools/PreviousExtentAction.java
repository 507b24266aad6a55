/*
 * Toolbar action that, when activated, moves the map one step back in the map fragment's extent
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PreviousExtentAction extends app.map.edit.SketchToolBase {
    public static final Log log = LogFactory.getLog(PreviousExtentAction.class);
    /**
     * The fragment whose extentHistory and extentIndex are read on activation.
     */
    public final CrtdrdMapFragment mapFragment;

    public PreviousExtentAction(Context context, Activity activity, FeedbackView feedbackView,
            CrtdrdMapFragment mapFragment, LayerTocController toolbarManager, SelectionManager selectionManager,
            Action action) {
        super(context, activity, feedbackView, toolbarManager, selectionManager, action);
        this.mapFragment = mapFragment;
        itemId = 30710443;
        icon = R.drawable.ic_action_previous_item;
        title = context.getResources().getString(R.string.action_previousextent);
        context.getResources().getString(R.string.action_previousextent);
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
     * Steps back in the fragment's extent history, or leaves the map as it is. The previous tool
     * comes back either way.
     */
    @Override
    public final void onActivate(SketchToolBase tool, SketchManager manager) {
        CrtdrdMapFragment fragment = this.mapFragment;
        // Example: with three saved extents, an index of 2 allows a step back and an index of 1
        // does not. An empty history never moves, whatever the index.
        boolean hasPrevious = fragment.extentHistory.size() > 0 && fragment.extentIndex > 1;
        if (hasPrevious) {
            fragment.goToPreviousExtent();
        }
        // Goes through the static MapActivity.instance, so that activity and its drawTool must
        // exist when the action fires.
        MapActivity.instance.drawTool.restoreTool();
    }

    @Override
    public final void onTouchEnd(SketchManager manager, MotionEvent event) {}
}
