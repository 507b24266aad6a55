/*
 * Holds the shared logic for tools that draw one polygon. performAction creates the sketch,
 * refreshMap recolours it and rebuilds its labels, and gestureFinished saves it, treating only the
 * first geometry as the polygon. Saving checks validity, converts from EPSG:4326 to the layer's
 * SRS, rounds the coordinates and checks validity again. It then hands the new feature, together
 * with the layer's features inside its bounding box, to the layer's create finisher.
 */
package app.sketch.tools;

import android.view.ActionMode;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.GeometryUtils;
import app.geom.precision.GeometryPrecisionUtil;
import app.finisher2.ConfiguredFinisherFactory;
import app.finisher.ImportStats;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;
import app.menu.ToggleState;
import app.listeners.MapActivity;
import app.map.edit.MidpointSketch;
import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;

/**
 * Clase base para sketch de poligonos. Incluye etiquetas segun preferencias.
 * Se convierten las geometrias a la srs de la capa.
 *
 */
public abstract class PolygonSketchToolBase extends SketchToolBase {

	public static final Log LOG = LogFactory
			.getLog(PolygonSketchToolBase.class);

	public PolygonSketchToolBase(MapActivity context,
			MapActivity activity, MapActivity feedbackView,
			CrtdrdMapFragment mapFragment,
			LayerTocController theActiveLayer,
			FeatureSelectionManager featureSelectionManager,
			SketchManager sketchManager, MapActivity selectionListener) {
		super(context, activity, feedbackView, mapFragment, theActiveLayer,
				featureSelectionManager, sketchManager, selectionListener);
	}

	@Override
	public final void performAction(Layer layer, List layerItems, ActionMode mode) {
		// super stores the layer, items and action mode first; gestureFinished later passes that
		// stored mode to the finisher.
		super.performAction(layer, layerItems, mode);

		ToggleState t = new ToggleState();
		t.enabled = true;
		mode.setTag(t);

		SketchManager sketchManager = this.sketchManager;
		// An existing sketch for this tool is kept, so restarting the action resumes it; otherwise
		// a MidpointSketch that follows the vertex preference is registered.
		if (sketchManager.getSketch(this) == null) {
			Sketch sketch = new MidpointSketch();
			sketch.setMuestraVertices(this.showVertices);
			sketch.setGeometrias(new ArrayList<Geometry>());
			sketchManager.setSketch(this, sketch);
		}

		// The sketch is drawn before the listener's startOperation is called.
		refreshMap();

		((MapActivity) this.selectionListener).startOperation(this);

	}

	@Override
	public final void gestureFinally() {

	}

	@Override
	public final boolean gestureFinished() throws DAOException {
		Sketch sketch = sketchManager.getSketch(this);
		if (sketch == null || sketch.getGeometrias() == null
				|| sketch.getGeometrias().size() == 0) {
			return false;
		}

		VectorialLayer layer = (VectorialLayer) helper.activeLayer;

		ArrayList<Geometry> geoms = sketch.getGeometrias();
		Geometry g = geoms.get(0);

		// Validity is checked in EPSG:4326 first, so a self-intersecting polygon is rejected with
		// a short toast before any conversion or search.
		if (!g.isValid()) {
			// Show toast: Invalid self intersecting geometry
			String msg = context.getResources().getString(
					R.string.error_selfintersetcs);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}

		g = GeometryUtils.transformGeometry(g, 4326, layer.getSrs());
		// A long/lat SRS keeps 7 decimal places (scale 10000000), and any other SRS rounds to
		// hundredths of a unit (scale 100); for example, x = 432100.4567 becomes 432100.46.
		PrecisionModel pm = GeometryUtils.isLongLat(layer.getSrs()) ? new PrecisionModel(10000000) : new PrecisionModel(100);
		g = GeometryPrecisionUtil.reducePrecision(g, pm);

		// Rounding can make a valid polygon self-intersect, so validity is checked again on the
		// rounded result, with the same toast on failure.
		if(g.isValid()) {

			List<Feature> ff = new ArrayList<Feature>();

			DefaultSqliteDAO dao = new DefaultSqliteDAO();

			Envelope e = g.getEnvelopeInternal();
			// The filter covers only the new polygon's bounding box in the layer's SRS, so the
			// search returns the layer's features near it.
			NavigationFilter nf=GeometryUtils.createNavigationFilter(layer.getSrs(), e);
			List<Feature> otros = dao.search(layer.getSrs(), layer, nf, false);

			Feature f = new Feature();
			// The new feature takes the layer's symbology and an empty Label.
			f.setSymbologyId(layer.getSymbId());

			Label lb = new Label();
			f.setLabel(lb);

			f.setLayer(layer);
			f.setTable(layer);
			f.setGeometry(g);
			ff.add(f);

			// Seleccionar el finisher de creación de la capa

			ConfiguredFinisherFactory fff = ConfiguredFinisherFactory
					.getInstance(context);
			Finisher fin = fff.getCreateFinisher(layer, this.context, activity,
					this.feedbackView, this.actionMode);

			ImportStats is = new ImportStats();
			is.errors = ff;
			// The new feature goes in errors and the neighbouring features in notFound.
			is.notFound = otros;
			fin.doFinish(is);
			return true;
		} else {
			String msg = context.getResources()
					.getString(R.string.error_selfintersetcs);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

			return false;

		}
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
	public final void reset() {
		// reset clears every feature selection, not the sketch.
		cancelSelection();
	}

	@Override
	public final void stopAction() {
	}

	@Override
	public final void gestureFinally(boolean finished) {
	}

	@Override
	public final void refreshMap() {
		// With no sketch or an empty geometry list, only the base render runs.
		Sketch s = this.sketchManager.getSketch(this);
		if (s != null) {
			ArrayList<Geometry> geoms = s.getGeometrias();
			if (geoms.size() > 0) {
				Geometry g = geoms.get(0);
				// A valid polygon gets the OK symbols and, when the label preference is on, fresh
				// labels; an invalid one gets the KO symbols and keeps its previous labels.
				if (g.isValid()) {
					// Actualizamos el tipo de simbologia.
					s.setSimbologia("symbSketchPolygonOK");

					s.setSimbologiaVertice("symbSketchVerticesOK");

					// Actualizamos las etiquetas
					if (showLabels)
						createLabels(s);

				} else {
					s.setSimbologia("symbSketchPolygonKO");
					s.setSimbologiaVertice("symbSketchVerticesKO");

				}
			}
		}

		super.refreshMap();
	}

	/**
	 * Left overridable so subclasses can add labels; refreshMap reaches the override through
	 * dynamic dispatch.
	 */
	public void createLabels(Sketch sketch) {
		ArrayList<Geometry> geoms = sketch.getGeometrias();
		ArrayList<Label> labels = new ArrayList<Label>();
		if (geoms != null && geoms.size() > 0) {
			// Punto dentro de la vista (o el centroide) para colocar la
			// etiqueta de area
			Point p = null;
			Geometry g = null;
			g = geoms.get(0);
			if (g != null) {
				// The area label goes at a point of the polygon inside the viewport, or at the
				// centroid; a null or empty point means no area label, but the label list is still
				// replaced.
				p = GeometryUtils.clipToViewport(g,
						((RendererImplAndroid) mapFragment.getRenderer())
								.getViewPort());
				if (p == null) {
					p = g.getCentroid();
				}
			}
			// Calculamos la etiqueta para el area
			if (p != null && p.isEmpty() == false) {
				String area = GeometryUtils.formatArea(g, this.units);
				Label l = new Label();
				l.setSimbologia("LineaCorte_label");
				l.setTexto(area);
				Coordinate c = new Coordinate(p.getX(), p.getY());
				l.setPunto(c);
				labels.add(l);
			}
		}

		sketch.setEtiquetas(labels);

	}

}
