/*
 * Edits the vertices of one selected feature. performAction copies that feature's geometry into a
 * MidpointSketch, the sub-tools registered in the constructor change the sketch, and
 * gestureFinished writes the edited geometry back. The result is transformed into the active
 * layer's SRS and snapped to a fixed-precision grid. Only if it is then valid is it set on the
 * feature and passed to OverlapCheckFinisher2. refreshMap forwards every sketch change to the
 * LineCutTool held in vertexEditor.
 */
package app.sketch.tools;

import android.content.Context;
import android.view.ActionMode;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;

import app.edit.OverlapCheckFinisher2;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.dao.CrtDaoFactory;
import app.presenter.EditPresenter;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;
import app.geom.GeometryUtils;
import app.geom.precision.GeometryPrecisionUtil;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.MagnifierTool;
import app.map.edit.MidpointSketch;
import app.map.edit.MoveLineTool;
import app.map.edit.MovePointDirectTool;
import app.map.edit.RotateLineAction;
import app.map.edit.ScaleLineAction;
import app.menu.ToggleState;
import map.sketch.tools.LineCutTool;

import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

public final class EditVerticesTool extends SketchToolBase {

	public static final Log LOG = LogFactory.getLog(EditVerticesTool.class);

	/**
	 * Receives each sketch through onSketchChanged in refreshMap; it is built last in the
	 * constructor from the map fragment and this tool.
	 */
	public final LineCutTool vertexEditor;


	public EditVerticesTool(final Context context, final MapActivity activity,
			final FeedbackView feedbackView, final CrtdrdMapFragment mapFragment, final LayerTocController layerToc,
			final SelectionManager selectionManager,
			final SketchManager sketchManager, final EditPresenter editPresenter) {
		super(context, activity, feedbackView, mapFragment, layerToc, selectionManager, sketchManager, editPresenter);

		itemId = 347387113;

		icon = R.drawable.ic_action_edit;

		title = context.getResources().getString(R.string.tool_buttons_editvertices);
		context.getResources().getString(R.string.tool_buttons_editvertices_desc);
		clickEnabled = true;
		editEnabled = false;
		mapEnabled = true;
		gestureEnabled = false;

		actionCodes.add(20);

		/*
		 * Herramienta principal
		 */
		mainTool = new MovePointDirectTool(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(mainTool);

		/*
		 * La herramienta con el magnificador.
		 */
		final MagnifierTool magnifierTool = new MagnifierTool(context, activity, feedbackView,
				mapFragment, layerToc, selectionManager, this);
		tools.add(magnifierTool);

		final MoveLineTool moveLineTool = new MoveLineTool(context, activity, feedbackView,
				mapFragment, layerToc, selectionManager, this);
		tools.add(moveLineTool);

		final RotateLineAction rotateLineAction = new RotateLineAction(context, activity, feedbackView,
				mapFragment, layerToc, selectionManager, this);
		tools.add(rotateLineAction);

		final ScaleLineAction scaleLineAction = new ScaleLineAction(context,
				activity, feedbackView, mapFragment, layerToc,
				selectionManager, this);
		tools.add(scaleLineAction);

		final PreviousExtentAction previousExtentAction = new PreviousExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(previousExtentAction);

		final NextExtentAction nextExtentAction = new NextExtentAction(context, activity, feedbackView, mapFragment,
				layerToc, selectionManager, this);
		tools.add(nextExtentAction);


		vertexEditor = new LineCutTool(mapFragment, this);
	}

	@Override
	public final void reset() {
		cancelSelection();
	}

	@Override
	public final void performAction(final Layer selectedLayer, final List<Feature> selectedFeatures,
			final ActionMode actionMode) {
		super.performAction(selectedLayer, selectedFeatures, actionMode);

		final ToggleState state = new ToggleState();
		state.enabled = true;
		actionMode.setTag(state);

		// si no tenemos sketch a null
		if (sketchManager.getSketch(this) == null) {
			// Built only when this tool has no sketch yet, so a sketch the SketchManager already
			// holds for this tool is kept as is.
			final MidpointSketch sketch = new MidpointSketch();
			sketch.setMuestraVertices(showVertices);
			ArrayList<Geometry> geometries = new ArrayList<Geometry>();
			if (layerItems != null && layerItems.size() > 0) {
				// Only the first selected feature is copied, and the copy is a clone, so sketch
				// edits do not touch the feature until gestureFinished sets the new geometry.
				geometries.add((Geometry) layerItems.get(0).getGeometry().clone());
			}
			sketch.setGeometrias(geometries);
			sketch.getSimbologiaVertice();
			sketch.setShowVertices(sketch.isMuestraVertices());
			sketchManager.setSketch(this, sketch);
		}
		refreshMap();
		((MapActivity) selectionListener).startOperation(this);
	}

	@Override
	public final void gestureFinally() {

	}

	@Override
	public final boolean gestureFinished() throws DAOException {
		final Sketch sketch = sketchManager.getSketch(this);
		if (sketch != null && sketch.getGeometrias() != null && sketch.getGeometrias().size() != 0) {
			// The target layer is the helper's active layer rather than the feature's own layer,
			// although the data reload below uses the feature's layer.
			final VectorialLayer layer = (VectorialLayer) helper.activeLayer;
			final Geometry geometry = GeometryUtils.transformGeometry(sketch.getGeometrias().get(0), 4326, layer.getSrs());
			final boolean isLonglat = GeometryUtils.isLongLat(layer.getSrs());
			// Grid of 1e-7 for long/lat SRS and 0.01 otherwise, the same precision CutLineTool
			// applies to its cut geometry.
			final PrecisionModel pm = (isLonglat) ? (new PrecisionModel(1E07)) : (new PrecisionModel(100));
			final Geometry reduced = GeometryPrecisionUtil.reducePrecision(geometry, pm);
			// Validity is tested after precision reduction, because snapping to the grid can make
			// a valid ring self-intersect.
			if (reduced.isValid()) {
				final Feature feature = layerItems.get(0);
				// The selected feature is changed in place; its stored attribute data is then
				// reloaded from the DAO and set on it.
				feature.setGeometry(reduced);

				// guardado de datos
				feature.setData(((BaseSpatiaLiteFeatureDAO)CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(feature.getLayer()))
						.queryUntransformedFeature(feature.getLayer(), feature).getData());

				// The same feature object goes into both the notFound and errors lists handed to
				// the finisher.
				final List<Feature> notFound = new ArrayList<Feature>();
				notFound.add(feature);
				final List<Feature> errors = new ArrayList<Feature>();
				errors.add(feature);
				final ImportStats stats = new ImportStats();
				stats.notFound = notFound;
				stats.errors = errors;
				final Object lock = OverlapCheckFinisher2.log;
				new OverlapCheckFinisher2(context, activity,
						feedbackView, actionMode).doFinish(stats);
			} else {
				// An invalid result only shows a toast, yet the method still returns true as after
				// a successful finish; false comes only from a sketch with no geometry.
				Toast.makeText(context, context.getResources().getString(R.string.error_selfintersetcs), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	@Override
	public final void refreshMap() {
		final Sketch sketch = sketchManager.getSketch(this);
		// Only a MidpointSketch gets its dirty flag set from showLabels; unlike CutLineTool, no
		// symbology or labels are computed and the base refreshMap is not called.
		if (sketch instanceof MidpointSketch) {
			MidpointSketch midpointSketch = (MidpointSketch) sketch;
			final boolean muestraEtiquetas = showLabels;
			midpointSketch.dirty = muestraEtiquetas;
		}
		// Called even when the sketch is null or not a MidpointSketch.
		vertexEditor.onSketchChanged(sketch);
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
	public final void stopAction() {

	}

	@Override
	public final void gestureFinally(final boolean finished) {

	}

}
