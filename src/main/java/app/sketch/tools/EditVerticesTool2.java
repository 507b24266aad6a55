/*
 * Lets the user edit the vertices of the first selected feature's geometry and saves the result
 * after validity and overlap checks. The constructor registers the sub-tools: snapping vertex move
 * as the main tool, then add point, delete vertex, undo, redo and the previous and next extent
 * actions. It also creates a polygon renderer. performAction puts a MidpointSketch holding a copy
 * of the feature's geometry into the SketchManager, keyed by this tool. Later, gestureFinished
 * reads that sketch back, projects and rounds its first geometry, and either hands the feature to
 * OverlapCheckFinisher2 or shows a self-intersection toast.
 */
package app.sketch.tools;

import android.content.Context;
import android.view.ActionMode;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;

import actions.DeleteVertexAction;
import actions.RedoAction;
import actions.UndoAction;

import app.dao.DaoFactory;
import app.edit.OverlapCheckFinisher2;
import app.finisher.ImportStats;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.AddPolygonPointTool;
import app.map.edit.MidpointSketch;
import app.map.edit.MovePointSnapTool;
import app.menu.ToggleState;
import app.presenter.EditPresenter;
import app.selection.FeatureSelectionManager;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.geom.precision.GeometryPrecisionUtil;
import map.sketch.tools.PolygonSketchMode;
import app.geom.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Herramienta de edición de los vértices de la geometría del elemento seleccionado.
 * Al terminar, se comprueba si la geometría es válida y los solapes con otros elementos antes de guardarla.
 */
public final class EditVerticesTool2 extends SketchToolBase {
    public static final Log log = LogFactory.getLog(EditVerticesTool2.class);
    /**
     * Renders the sketch; refreshMap hands it the sketch currently registered for this tool.
     */
    public final PolygonSketchMode sketchRenderer;

    public EditVerticesTool2(MapActivity context, MapActivity activity, MapActivity feedbackView,
            CrtdrdMapFragment fragment, LayerTocController toolbarManager, FeatureSelectionManager selectionManager,
            SketchManager sketchManager, EditPresenter toolListener) {
        super(context, activity, feedbackView, fragment, toolbarManager, selectionManager, sketchManager,
                toolListener);
        itemId = 347387901;
        icon = R.drawable.ic_action_edit;
        title = context.getResources().getString(R.string.tool_buttons_editvertices);
        context.getResources().getString(R.string.tool_buttons_editvertices_desc);
        clickEnabled = true;
        editEnabled = false;
        mapEnabled = true;
        gestureEnabled = false;
        actionCodes.add(Integer.valueOf(30));
        MovePointSnapTool moveVertexAction = new MovePointSnapTool(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        // The snapping move tool is both the main tool and the first entry in the tools list.
        mainTool = moveVertexAction;
        tools.add(moveVertexAction);
        tools.add(new AddPolygonPointTool(context, activity, feedbackView, fragment, toolbarManager,
                selectionManager, this));
        tools.add(new DeleteVertexAction(context, activity, feedbackView, fragment, toolbarManager,
                selectionManager, this));
        tools.add(new UndoAction(context, activity, feedbackView, fragment, toolbarManager, selectionManager,
                this));
        tools.add(new RedoAction(context, activity, feedbackView, fragment, toolbarManager, selectionManager,
                this));
        PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView,
                fragment, toolbarManager, selectionManager, this);
        tools.add(previousExtentAction);
        NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(nextExtentAction);
        // Built last and given this tool; refreshMap is what feeds it sketches.
        sketchRenderer = new PolygonSketchMode(fragment, this);
    }

    /**
     * Cancelling only clears the selection. Nothing is written to the feature or the database.
     */
    @Override
    public final void reset() {
        cancelSelection();
    }

    @Override
    public final void performAction(Layer layer, List list, ActionMode mode) {
        // The base call runs first; the code below reads layerItems and showVertices only after
        // it.
        super.performAction(layer, list, mode);
        ToggleState tag = new ToggleState();
        tag.enabled = true;
        // Marks the action mode as enabled through a ToggleState tag.
        mode.setTag(tag);
        SketchManager sketchManager = this.sketchManager;
        // A sketch is created only when none is registered for this tool, so a sketch already
        // being edited is reused rather than reset to the stored geometry.
        if (sketchManager.getSketch(this) == null) {
            MidpointSketch sketch = new MidpointSketch();
            sketch.setMuestraVertices(showVertices);
            ArrayList<Geometry> geometries = new ArrayList<>();
            List features = this.layerItems;
            if (features != null && features.size() > 0) {
                // Only the first selected feature is edited. Its geometry is cloned so vertex
                // edits leave the feature untouched until gestureFinished assigns the result. With
                // no selected features the list stays empty, and gestureFinished then returns
                // false.
                geometries.add((Geometry) ((Feature) this.layerItems.get(0)).getGeometry().clone());
            }
            sketch.setGeometrias(geometries);
            sketch.getSimbologiaVertice();
            sketch.setShowVertices(sketch.isMuestraVertices());
            sketchManager.setSketch(this, sketch);
        }
        // The map is redrawn before the activity is told an operation has started with this tool.
        refreshMap();
        ((MapActivity) selectionListener).startOperation(this);
    }

    @Override
    public final void gestureFinally() {}

    @Override
    public final boolean gestureFinished() throws DAOException {
        Sketch sketch = sketchManager.getSketch(this);
        // Returns false only when there is no sketch or it holds no geometry; every other path
        // returns true.
        if (sketch != null && sketch.getGeometrias() != null && sketch.getGeometrias().size() != 0) {
            // The active layer is cast to VectorialLayer; its SRS is the target of the projection
            // from 4326.
            Layer targetLayer = (VectorialLayer) helper.activeLayer;
            // geographic coordinates keep more decimals than projected ones
            Geometry geometry = GeometryPrecisionUtil.reducePrecision(
                    GeometryUtils.transformGeometry((Geometry) sketch.getGeometrias().get(0), 4326, targetLayer.getSrs()),
                    GeometryUtils.isLongLat(targetLayer.getSrs()) ? new PrecisionModel(1E07)
                            : new PrecisionModel(100.0));
            // Validity is tested after rounding, which can move vertices. With scale 100 a
            // coordinate 412345.678 becomes 412345.68; with scale 1E07, -3.123456789 becomes
            // -3.1234568.
            boolean valid = geometry.isValid();
            Context context = this.context;
            if (valid) {
                Feature feature = (Feature) layerItems.get(0);
                // The feature's in-memory geometry is replaced before any database call.
                feature.setGeometry(geometry);
                DaoFactory.getInstance(context);
                VectorialLayer layer = feature.getLayer();
                OverlapFeatureDAO dao = DaoFactory.getFeatureDao(layer);
                // The DAO is cast to BaseSpatiaLiteFeatureDAO, so another DAO type throws
                // ClassCastException. Only the attribute data is copied from the stored row; the
                // new geometry set above stays.
                feature.setData(((BaseSpatiaLiteFeatureDAO) dao)
                        .queryUntransformedFeature(feature.getLayer(), feature).getData());
                // Overlaps are searched with the edited geometry already on the feature.
                List overlaps = dao.searchOverlaps(feature);
                ArrayList updated = new ArrayList<>();
                updated.add(feature);
                ArrayList refreshed = new ArrayList<>();
                refreshed.add(feature);
                ImportStats result = new ImportStats();
                // The result carries the overlapping features in imported, and the edited feature
                // in both notFound and errors.
                result.imported = overlaps;
                result.notFound = updated;
                result.errors = refreshed;
                new OverlapCheckFinisher2(context, activity, feedbackView, actionMode).doFinish(result);
            } else {
                // An invalid geometry changes nothing stored; the sketch stays registered, so the
                // user can keep editing.
                Toast.makeText(context, context.getResources().getString(R.string.error_selfintersetcs),
                        Toast.LENGTH_SHORT).show();
            }
            // Reports the gesture as handled whether the geometry was saved or rejected.
            return true;
        }
        return false;
    }

    @Override
    public final void refreshMap() {
        Sketch sketch = sketchManager.getSketch(this);
        // The label setting is copied into the sketch before every redraw, so a change shows on
        // the next refresh.
        if (sketch instanceof MidpointSketch) {
            ((MidpointSketch) sketch).dirty = showLabels;
        }
        // Called from performAction and by any caller after sketch changes; a null sketch is
        // passed through to the renderer unchanged.
        sketchRenderer.onSketchChanged(sketch);
    }

    @Override
    public final boolean isClickEvent() {
        return true;
    }

    @Override
    public final boolean isMapEvent() {
        return true;
    }

    @Override
    public final void stopAction() {}

    @Override
    public final void gestureFinally(boolean value) {}
}
