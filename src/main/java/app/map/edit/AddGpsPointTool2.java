/*
 * Adds one vertex at the device's current GPS position to the sketch of the tool's action, in a
 * single step when the tool is activated. A fix is accepted only if it exists, reports an
 * accuracy, and that accuracy is no larger than minAccuracy, which is read from the shared
 * preferences with 30 as the fallback. On acceptance the sketch is created or completed with
 * default symbology, and the PolygonSketchMode appends the point. Otherwise a short toast reports
 * the low precision. Touch and map callbacks do nothing.
 */
package app.map.edit;

import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;
import map.sketch.tools.PolygonSketchMode;
import map.sketch.tools.SketchTool;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AddGpsPointTool2 extends SketchToolBase {
    public final CrtdrdMapFragment mapFragment;
    public static final Log LOG = LogFactory.getLog(AddGpsPointTool2.class);
    /**
     * Upper bound on the fix's reported accuracy; a larger value lets a looser fix through.
     */
    public float minAccuracy;
    public final PolygonSketchMode pointAdder;

    public AddGpsPointTool2(MapActivity  context, MapActivity activity, MapActivity feedbackView, CrtdrdMapFragment mapFragment, LayerTocController layerController, FeatureSelectionManager selectionManager, Action action) {
        super(context, activity, feedbackView, layerController, selectionManager, action);
        this.minAccuracy=30;

        this.itemId = 400675909;
        this.icon = R.drawable.ic_action_addpointgps;
        this.title = context.getResources().getString(R.string.addGPSpoint);
        String desc = context.getResources().getString(R.string.addGPSpoint_description);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // The preference is stored as text and parsed here: "15" gives 15.0, a missing key
            // falls back to "30.0", and unparsable text such as "abc" lands in the catch and gives
            // 30.
            this.minAccuracy = Float.parseFloat(prefs.getString("map_minlocationaccuracy_preference",
                    String.valueOf(30.0F)));
        } catch (Exception e) {
            this.minAccuracy = 30;
        }

        this.mapFragment = mapFragment;
        // Appends the vertex in onActivate; it is bound to the same fragment and action, so the
        // point goes into this action's sketch.
        this.pointAdder = new PolygonSketchMode(this.mapFragment,action);
    }

    @Override
    public void onTouchStart(SketchManager sketchManager, MotionEvent event) {}


    @Override
    public void onMapPress(LatLng location) {
    }


    @Override
    public void onMapRelease(LatLng location) {
    }

    @Override
    public void onTouchMove(SketchManager sketchManager, MotionEvent event) {
    }

    @Override
    public void onDeactivate(SketchManager sketchManager) {
    }

    @Override
    public void onActivate(app.sketch.tools.SketchToolBase previousTool, SketchManager sketchManager) {
        // With minAccuracy 30, a fix reporting 12 is added, while one reporting 45, or one with no
        // accuracy at all, shows the toast instead.
        if (this.mapFragment.currentLocation != null && this.mapFragment.currentLocation.hasAccuracy() && this.mapFragment.currentLocation.getAccuracy()<=this.minAccuracy) {
            LatLng location = new LatLng(this.mapFragment.currentLocation.getLatitude(), this.mapFragment.currentLocation.getLongitude());
            Sketch sketch = sketchManager.getSketch(this.action);
            if (sketch == null) {
                sketch = new MidpointSketch();
                sketch.setMuestraVertices(true);
                sketch.setGeometrias(new ArrayList());
                sketchManager.setSketch(this.action, sketch);
            }
            // A sketch left by another tool may lack a geometry list or symbology; only null
            // values are filled, so existing settings are kept.
            if (sketch.getGeometrias() == null) {
                sketch.setGeometrias(new ArrayList());
            }
            if (sketch.getSimbologia() == null) {
                sketch.setSimbologia("symbSketchLineOK");
            }
            if (sketch.getSimbologiaVertice() == null) {
                sketch.setSimbologiaVertice("symbSketchVerticesOK");
            }
            // Fetched again from the manager, so the vertex goes into the object it holds for this
            // action.
            this.pointAdder.addVertex(sketchManager.getSketch(this.action), location);
        } else {
            FragmentHelpers.showStringToast(this.context, R.string.notenoughlocationprecision, this.context, Toast.LENGTH_SHORT);
        }
        // Runs on both paths, so the previous tool comes back also when the fix is refused.
        MapActivity.instance.drawTool.restoreTool();
    }


    @Override
    public void onTouchEnd(SketchManager sketchManager, MotionEvent event) {
    }
}
