/*
 * Lets the user move the first selected point feature and saves it with an overlap check.
 * performAction remembers the feature in editedFeature and registers a plain Sketch for this tool
 * holding a copy of its geometry. gestureFinished reads the sketch's first geometry as a Point and
 * projects it from 4326 to the layer's SRS. It then reloads the feature's stored attribute data,
 * sets the point and hands the feature to OverlapCheckFinisher2. Every path through
 * gestureFinished clears the point placeholder and ends the operation; stopAction does the same
 * two steps.
 */
package app.sketch.tools;

import android.content.Context;
import android.view.ActionMode;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import app.dao.DaoFactory;
import app.edit.OverlapCheckFinisher2;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.CurrentLocationTool;
import app.menu.ToggleState;
import app.presenter.EditPresenter;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.geom.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MovePointTool extends SketchToolBase {
    public static final Log log = LogFactory.getLog(MovePointTool.class);
    /**
     * Set by performAction and read by gestureFinished; null until performAction has run.
     */
    public Feature editedFeature;

    public MovePointTool(Context context, MapActivity activity, FeedbackView feedbackView,
            CrtdrdMapFragment fragment, LayerTocController toolbarManager, SelectionManager selectionManager,
            SketchManager sketchManager, EditPresenter toolListener) {
        super(context, activity, feedbackView, fragment, toolbarManager, selectionManager, sketchManager,
                toolListener);
        itemId = 307390137;
        icon = R.drawable.ic_action_setpoint;
        title = context.getResources().getString(R.string.tool_buttons_editvertices);
        context.getResources().getString(R.string.tool_buttons_movepoint_desc);
        clickEnabled = true;
        editEnabled = false;
        mapEnabled = true;
        gestureEnabled = false;
        actionCodes.add(Integer.valueOf(10));
        // Fully qualified because it shares this class's simple name.
        app.map.edit.MovePointTool movePointAction = new app.map.edit.MovePointTool(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(movePointAction);
        mainTool = movePointAction;
        // Registered as a second sub-tool next to the move tool.
        CurrentLocationTool pointInputAction = new CurrentLocationTool(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(pointInputAction);
        PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView,
                fragment, toolbarManager, selectionManager, this);
        tools.add(previousExtentAction);
        NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(nextExtentAction);
    }

    @Override
    public final void reset() {
        mapFragment.clearPointPlaceholder();
    }

    @Override
    public final void performAction(Layer layer, List list, ActionMode mode) {
        super.performAction(layer, list, mode);
        ToggleState tag = new ToggleState();
        tag.enabled = true;
        mode.setTag(tag);
        // Needs at least one selected item; the first one is the feature that gets moved.
        editedFeature = (Feature) layerItems.get(0);
        SketchManager sketchManager = this.sketchManager;
        // An existing sketch for this tool is reused, so an unfinished move is kept.
        if (sketchManager.getSketch(this) == null) {
            Sketch sketch = new Sketch();
            sketch.setMuestraVertices(showVertices);
            ArrayList<Geometry> geometries = new ArrayList<>();
            Feature feature = editedFeature;
            if (feature != null) {
                // Cloned so moving the sketch point leaves the feature's geometry as it is until
                // gestureFinished.
                geometries.add((Geometry) feature.getGeometry().clone());
            }
            sketch.setGeometrias(geometries);
            sketchManager.setSketch(this, sketch);
        }
        // Any leftover placeholder is removed before the map is redrawn.
        mapFragment.clearPointPlaceholder();
        refreshMap();
        ((MapActivity) selectionListener).startOperation(this);
    }

    @Override
    public final void gestureFinally() {}

    @Override
    public final boolean gestureFinished() {
        Context context = this.context;
        EditPresenter listener = selectionListener;
        CrtdrdMapFragment fragment = mapFragment;
        try {
            Sketch sketch = sketchManager.getSketch(this);
            if (sketch != null && sketch.getGeometrias() != null && sketch.getGeometrias().size() != 0) {
                // Projects to this.layer's SRS; the vertex and photo tools use helper.activeLayer
                // instead. A non-Point sketch geometry throws ClassCastException, which the catch
                // below handles.
                Point point = (Point) GeometryUtils.transformGeometry((Point) sketch.getGeometrias().get(0), 4326,
                        this.layer.getSrs());
                DaoFactory.getInstance(context);
                VectorialLayer layer = editedFeature.getLayer();
                AbstractModelo modelo = ((BaseSpatiaLiteFeatureDAO) DaoFactory.getFeatureDao(layer))
                        .queryUntransformedFeature(editedFeature.getLayer(), editedFeature);
                // Data from the stored row replaces the feature's data only when the row and its
                // data are non-null; otherwise the current data stays.
                if (modelo != null && modelo.getData() != null) {
                    editedFeature.setData(modelo.getData());
                }
                Feature feature = editedFeature;
                // The point is set after the data reload, so the reload does not replace it.
                feature.setGeometry(point);
                ArrayList updated = new ArrayList<>();
                updated.add(editedFeature);
                ArrayList refreshed = new ArrayList<>();
                refreshed.add(feature);
                // Unlike the vertex editor, no overlap list goes into imported; only notFound and
                // errors hold the feature.
                ImportStats result = new ImportStats();
                result.notFound = updated;
                result.errors = refreshed;
                new OverlapCheckFinisher2(context, activity, feedbackView, actionMode).doFinish(result);
                return true;
            }
        } catch (Exception e) {
            log.error("Error al mover el punto", e);
            // Any exception is logged and the gesture is still reported as handled.
            return true;
        } finally {
            // Runs on the success, error and empty-sketch paths alike.
            fragment.clearPointPlaceholder();
            ((MapActivity) listener).endOperation();
        }
        // Reached only when there is no sketch or it holds no geometry.
        return false;
    }

    @Override
    public final boolean isClickEvent() {
        return false;
    }

    @Override
    public final boolean isMapEvent() {
        return false;
    }

    @Override
    public final void stopAction() {
        mapFragment.clearPointPlaceholder();
        ((MapActivity) selectionListener).endOperation();
    }

    @Override
    public final void gestureFinally(boolean value) {}
}
