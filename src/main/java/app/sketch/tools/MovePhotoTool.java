/*
 * Lets the user relocate a photo point feature and saves the new position. performAction registers
 * a FileSketch for this tool, holding a copy of the first selected feature's geometry and, when it
 * can be found, the photo file named in the feature's data. gestureFinished projects the sketch
 * point from 4326 to the active layer's SRS, rounds it and rebuilds it as a PhotoPoint that keeps
 * the original direction. If the result is valid, it saves it through CreateFinisher. The point
 * placeholder is cleared and the operation ended on every path of gestureFinished and in
 * stopAction.
 */
package app.sketch.tools;

import android.content.Context;
import android.view.ActionMode;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;

import app.draw.CreateFinisher;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.SetPhotoPointTool;
import app.menu.ToggleState;
import app.presenter.EditPresenter;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.photo.PhotoPoint;
import app.geom.precision.GeometryPrecisionUtil;
import sketch.FileSketch;
import app.geom.GeometryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MovePhotoTool extends SketchToolBase {
    public static final Log log = LogFactory.getLog(MovePhotoTool.class);

    public MovePhotoTool(Context context, MapActivity activity, FeedbackView feedbackView,
            CrtdrdMapFragment fragment, LayerTocController toolbarManager, SelectionManager selectionManager,
            SketchManager sketchManager, EditPresenter toolListener) {
        super(context, activity, feedbackView, fragment, toolbarManager, selectionManager, sketchManager,
                toolListener);
        itemId = 306390137;
        icon = R.drawable.ic_action_setpoint;
        title = context.getResources().getString(R.string.tool_buttons_editvertices);
        context.getResources().getString(R.string.tool_buttons_movephoto_desc);
        clickEnabled = true;
        editEnabled = false;
        mapEnabled = true;
        gestureEnabled = false;
        actionCodes.add(Integer.valueOf(40));
        // SetPhotoPointTool is the main tool; the list holds it followed by the two extent
        // actions.
        SetPhotoPointTool movePhotoAction = new SetPhotoPointTool(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(movePhotoAction);
        mainTool = movePhotoAction;
        PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView,
                fragment, toolbarManager, selectionManager, this);
        tools.add(previousExtentAction);
        NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, fragment,
                toolbarManager, selectionManager, this);
        tools.add(nextExtentAction);
    }

    @Override
    public final void reset() {
        // Clears only the map placeholder; the registered sketch is kept.
        mapFragment.clearPointPlaceholder();
    }

    @Override
    public final void performAction(Layer layer, List list, ActionMode mode) {
        super.performAction(layer, list, mode);
        ToggleState tag = new ToggleState();
        tag.enabled = true;
        mode.setTag(tag);
        SketchManager sketchManager = this.sketchManager;
        // The cast assumes any sketch registered for this tool is a FileSketch; another type
        // throws ClassCastException here.
        if ((FileSketch) sketchManager.getSketch(this) == null) {
            FileSketch sketch = new FileSketch();
            sketch.setMuestraVertices(showVertices);
            ArrayList<Geometry> geometries = new ArrayList<>();
            List features = this.layerItems;
            if (features != null && features.size() > 0) {
                // Only the first selected feature is used, and its geometry is cloned so moves on
                // the sketch leave it untouched until saved.
                geometries.add((Geometry) ((Feature) layerItems.get(0)).getGeometry().clone());
                AbstractModelo modelo = (Feature) this.layerItems.get(0);
                File file = null;
                // the photo comes from the "file" field, and only when that file exists
                findFile: {
                    if (modelo != null) {
                        EntityData data = modelo.getData();
                        if (data != null) {
                            DataField[] dataFields = data.getDataFields();
                            if (dataFields != null) {
                                File candidate = null;
                                for (DataField field : dataFields) {
                                    // Field names match case-insensitively, and each matching
                                    // field replaces the candidate. Example: one field "FILE"
                                    // naming an existing file sets file to it. If a matching field
                                    // names a missing file, the labelled break skips the
                                    // assignment and file stays null. No matching field also
                                    // leaves it null.
                                    if ("file".equalsIgnoreCase(field.getFieldName())) {
                                        candidate = new File(field.getFieldValue());
                                        if (!candidate.exists()) {
                                            break findFile;
                                        }
                                    }
                                }
                                file = candidate;
                            }
                        }
                    }
                }
                // A null file means the sketch is drawn without a photo.
                sketch.file = file;
            }
            // With no selected features the geometry list is empty, so gestureFinished returns
            // false.
            sketch.setGeometrias(geometries);
            sketchManager.setSketch(this, sketch);
        }
        refreshMap();
        ((MapActivity) selectionListener).startOperation(this);
    }

    @Override
    public final void gestureFinally() {}

    @Override
    public final boolean gestureFinished() {
        EditPresenter listener = selectionListener;
        // Captured before the try so the finally block has them whatever happens inside.
        CrtdrdMapFragment fragment = this.mapFragment;
        try {
            Sketch sketch = (FileSketch) sketchManager.getSketch(this);
            // Returning false here still runs the finally block, so the placeholder is cleared and
            // the operation ended even when nothing is saved.
            if (sketch == null || sketch.getGeometrias() == null || sketch.getGeometrias().size() == 0) {
                return false;
            }
            Layer targetLayer = (VectorialLayer) helper.activeLayer;
            // The transformed geometry is cast back to PhotoPoint, so its direction is read from
            // the projected point.
            PhotoPoint photoPoint = (PhotoPoint) GeometryUtils.transformGeometry((PhotoPoint) sketch.getGeometrias().get(0),
                    4326, targetLayer.getSrs());
            // geographic coordinates keep more decimals than projected ones
            Geometry geometry = GeometryPrecisionUtil.reducePrecision(photoPoint,
                    GeometryUtils.isLongLat(targetLayer.getSrs()) ? new PrecisionModel(1E07)
                            : new PrecisionModel(100.0));
            // The rounded result is cast to Point and wrapped again, carrying over the direction
            // read from the projected PhotoPoint.
            Geometry reduced = new PhotoPoint((Point) geometry, photoPoint.direction);
            // An invalid point is neither saved nor reported, and the method still returns true.
            if (reduced.isValid()) {
                Feature feature = (Feature) layerItems.get(0);
                feature.setGeometry(reduced);
                ArrayList updated = new ArrayList<>();
                updated.add(feature);
                ImportStats result = new ImportStats();
                // Only notFound is filled, holding the moved feature.
                result.notFound = updated;
                new CreateFinisher(context, activity, feedbackView, actionMode).doFinish(result);
            }
        } finally {
            fragment.clearPointPlaceholder();
            ((MapActivity) listener).endOperation();
        }
        return true;
    }

    @Override
    public final boolean isClickEvent() {
        // Both event flags are false here, unlike the vertex editor, which answers true.
        return false;
    }

    @Override
    public final boolean isMapEvent() {
        return false;
    }

    @Override
    public final void stopAction() {
        // Ends the operation with the same two steps as the finally block in gestureFinished.
        mapFragment.clearPointPlaceholder();
        ((MapActivity) selectionListener).endOperation();
    }

    @Override
    public final void gestureFinally(boolean value) {}
}
