/*
 * Creates a single point feature on the active layer. The constructor registers a move-point tool
 * as the main tool, plus a current-location tool and the extent actions. When given a preset
 * position, it seeds the sketch with that point and shows a placeholder marker there.
 * gestureFinished takes the sketch's first geometry, converts it to the layer's SRS and hands it
 * to the layer's configured create finisher; finishing, stopAction and reset all remove the
 * placeholder.
 */
package app.sketch.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import app.map.edit.CurrentLocationTool;
import app.map.edit.MovePointTool;
import app.geom.GeometryUtils;
import app.listeners.MapActivity;
import app.finisher2.ConfiguredFinisherFactory;
import app.finisher.ImportStats;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.map.tools2.MapTool;
import app.selection.FeatureSelectionManager;
import app.presenter.EditPresenter;

public final class PointSketchTool extends SketchToolBase {

	public PointSketchTool(Context context, Activity activity,
			FeedbackView feedbackView, CrtdrdMapFragment mapFragment,
			LayerTocController theActiveLayer,
			FeatureSelectionManager featureSelectionManager,
			SketchManager sketchManager, EditPresenter selectionListener, LatLng poi) {
		super(context, activity, feedbackView, mapFragment, theActiveLayer,
				featureSelectionManager, sketchManager, selectionListener);
		app.map.edit.SketchToolBase mt;
		this.itemId = 783490137;
		Resources res = context.getResources();
		this.icon = R.drawable.ic_action_new;
		this.title = res
				.getString(R.string.tool_buttons_createpoint);
		res.getString(R.string.tool_buttons_createpoint_desc);

		// Only the map flag is on, and isMapEvent and isClickEvent below still return false.
		this.clickEnabled = false;
		this.editEnabled = false;
		this.mapEnabled = true;
		this.gestureEnabled = false;
		this.actionCodes.add(10);

		mt = new MovePointTool(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);
		// The move-point tool is the main tool. The other tools follow it in tools, with
		// the extent actions added last.
		this.mainTool = mt;

		mt = new CurrentLocationTool(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);

		mt = new PreviousExtentAction(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);

		mt = new NextExtentAction(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);

		// Without a preset position the sketch is left for the sub-tools to fill.
		if (poi != null) {
			Coordinate cp = new Coordinate(poi.longitude, poi.latitude);
			GeometryFactory factory = new GeometryFactory();
			Sketch sketch = sketchManager.getSketch(this);
			if (sketch == null) {
				sketch = new Sketch();
				// Vertex display is switched on only when the sketch is created here; an existing
				// sketch keeps its setting.
				sketch.setMuestraVertices(true);
				sketch.setGeometrias(new ArrayList<Geometry>());
				sketchManager.setSketch(this, sketch);
			}
			if (sketch.getGeometrias() == null) {
				sketch.setGeometrias(new ArrayList<Geometry>());
			}
			// Se vuelve a obtener el sketch del gestor
			sketch = sketchManager.getSketch(this);
			// A fresh list replaces the sketch's geometries, so any earlier point is dropped and
			// the sketch holds exactly this point, with x as longitude and y as latitude.
			ArrayList<Geometry> geoms = new ArrayList<Geometry>();

			Geometry g1 = factory.createPoint(cp);
			geoms.add(g1);
			sketch.setGeometrias(geoms);
			CrtdrdMapFragment mapController = (CrtdrdMapFragment) this.mapFragment;
			// Clearing first keeps only one placeholder marker on the map.
			mapController.clearPointPlaceholder();
			mapController.renderer.setPointPlaceholder(poi);
		}

	}

	@Override
	public final boolean gestureFinished() {
		CrtdrdMapFragment mapController = (CrtdrdMapFragment) this.mapFragment;
		EditPresenter listener = this.selectionListener;
		try {

			VectorialLayer layer = (VectorialLayer) helper.activeLayer;
			Sketch sketch = sketchManager.getSketch(this);
			// An empty sketch returns false without creating anything, but the finally block still
			// runs.
			if (sketch == null || sketch.getGeometrias() == null
					|| sketch.getGeometrias().size() == 0) {
				return false;
			}

			// Convertir a la srs de la capa activa
			Geometry g = sketch.getGeometrias().get(0);
			// Sketch points are in EPSG:4326, and the feature must carry the layer's own SRS
			// before the finisher receives it.
			g = GeometryUtils.transformGeometry((Point) g, 4326, layer.getSrs());

			ArrayList<Feature> ff = new ArrayList<Feature>();
			Feature f = new Feature();
			f.setLayer(layer);
			f.setTable(layer);
			f.setGeometry((Point) g);
			ff.add(f);

			// Seleccionar el finisher de creación de la capa

			ConfiguredFinisherFactory fff = ConfiguredFinisherFactory
					.getInstance(context);
			Finisher fin = fff.getCreateFinisher(f.getLayer(), context, activity,
					this.feedbackView, this.actionMode);

			ImportStats is = new ImportStats();
			// The new feature travels in the errors list of ImportStats, the object handed to the
			// create finisher.
			is.errors = ff;
			fin.doFinish(is);
			return true;
		} finally {
			// Runs on success, on the early false return and on any exception, so the operation is
			// ended and the marker removed in every case.
			MapActivity cl = (MapActivity) listener;
			cl.endOperation();

			mapController.clearPointPlaceholder();

		}

	}

	@Override
	public final boolean isMapEvent() {
		return false;
	}

	@Override
	public final boolean isClickEvent() {
		return false;
	}

	@Override
	public final void stopAction() {

		((CrtdrdMapFragment) this.mapFragment).clearPointPlaceholder();

	}

	@Override
	public final void gestureFinally(boolean finished) {
	}

	@Override
	public final void reset() {
		((CrtdrdMapFragment) this.mapFragment).clearPointPlaceholder();
	}

	@Override
	public final void gestureFinally() {
	}

}
