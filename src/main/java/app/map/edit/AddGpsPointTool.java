/*
 * Appends the device's current GPS position as a vertex of the sketch bound to this tool's action.
 * It works as a one-shot tool: every map and touch callback is empty, and all the work happens in
 * onActivate, which then calls restoreTool on the activity's draw tool. The accuracy threshold is
 * read once from shared preferences when the tool is built. The vertex itself is inserted by a
 * LineCutTool helper that shares this tool's map fragment and action.
 */
package app.map.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.dialog.FragmentHelpers;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import map.sketch.tools.SketchTool;
import app.feedback.FeedbackView;
import map.sketch.tools.LineCutTool;

public final class AddGpsPointTool extends SketchToolBase {
    public static final Log LOG = LogFactory.getLog(AddGpsPointTool.class);
    /**
     * Largest accuracy radius accepted, in the units Location.getAccuracy reports (metres). It
     * defaults to 30 and may be replaced from preferences in the constructor.
     */
    public float minAccuracy = 30.0f;
    public final CrtdrdMapFragment mapFragment;
    /**
     * Helper that does the actual vertex insertion into the sketch.
     */
    public final LineCutTool sketchHelper;

    public AddGpsPointTool(Context context, MapActivity mapActivity, FeedbackView feedbackView, CrtdrdMapFragment crtdrdMapFragment, LayerTocController layerTocController, SelectionManager selectionManager, Action action) {
        super(context, mapActivity, feedbackView, layerTocController, selectionManager, action);
        this.itemId = 400675907;
        this.icon = R.drawable.ic_action_addpointgps;
        this.title = context.getResources().getString(R.string.addGPSpoint);
        context.getResources().getString(R.string.addGPSpoint_description);
        // The preference is stored as a string, so it has to be parsed. A missing key yields
        // "30.0", which parses to 30.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            this.minAccuracy = Float.parseFloat(defaultSharedPreferences.getString("map_minlocationaccuracy_preference", String.valueOf(30.0f)));
        } catch (Exception e) {
            // A non-numeric preference falls back to 30 instead of making construction fail.
            this.minAccuracy = 30.0f;
        }
        this.mapFragment = crtdrdMapFragment;
        this.sketchHelper = new LineCutTool(crtdrdMapFragment, action);
    }

    @Override
    public final void onMapPress(LatLng latLng) {
    }

    @Override
    public final void onMapRelease(LatLng latLng) {
    }

    @Override
    public final void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public final void onTouchStart(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onTouchMove(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    @Override
    public final void onTouchEnd(SketchManager sketchManager, MotionEvent motionEvent) {
    }

    /**
     * Adds one vertex at the current GPS fix each time the tool is activated. A missing fix, a fix
     * without accuracy, or one less precise than minAccuracy is refused with a toast. For example,
     * with minAccuracy 30, a 25 m fix is added and a 35 m fix is refused. The previous tool is
     * restored either way.
     */
    @Override
    public final void onActivate(app.sketch.tools.SketchToolBase sketchTool, SketchManager sketchManager) {
        Location location = this.mapFragment.currentLocation;
        // A fix that reports no accuracy is refused, because there is nothing to compare with the
        // threshold. Only a strictly greater value is refused, so with minAccuracy 30 a fix of
        // exactly 30.0 passes.
        if (location == null || !location.hasAccuracy() || location.getAccuracy() > this.minAccuracy) {
            FragmentHelpers.showStringToast(this.context, R.string.notenoughlocationprecision, this.context, Toast.LENGTH_SHORT);
        } else {
            // Only latitude and longitude are carried into the sketch; altitude and accuracy are
            // dropped.
            LatLng latLng = new LatLng(this.mapFragment.currentLocation.getLatitude(), this.mapFragment.currentLocation.getLongitude());
            // Sketches are looked up per action, so every tool sharing this action adds to the
            // same sketch.
            Sketch sketch = sketchManager.getSketch(this.action);
            if (sketch == null) {
                // This is the first point for the action. The new sketch shows its vertices,
                // starts with an empty geometry list, and is registered with the manager before
                // the helper looks it up again below.
                MidpointSketch editableSketch = new MidpointSketch();
                sketch = editableSketch;
                editableSketch.setMuestraVertices(true);
                editableSketch.setGeometrias(new ArrayList());
                sketchManager.setSketch(this.action, sketch);
            }
            // An existing sketch may lack geometries or styling. Each missing piece is filled in
            // so the helper can append, and any style already set is kept.
            if (sketch.getGeometrias() == null) {
                sketch.setGeometrias(new ArrayList());
            }
            if (sketch.getSimbologia() == null) {
                sketch.setSimbologia("symbSketchLineOK");
            }
            if (sketch.getSimbologiaVertice() == null) {
                sketch.setSimbologiaVertice("symbSketchVerticesOK");
            }
            // The helper takes the registered sketch and the new position; where the vertex lands
            // in the geometry is decided there.
            this.sketchHelper.addVertex(sketchManager.getSketch(this.action), latLng);
        }
        // This runs after both branches, so both a refused fix and an added point end the tool at
        // once. The user must activate it again for each further point.
        MapActivity.instance.drawTool.restoreTool();
    }
}
