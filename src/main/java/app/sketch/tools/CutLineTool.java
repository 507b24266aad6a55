/*
 * Shared base for tools that split selected polygon features along a sketched geometry held by the
 * SketchManager under this tool. performAction creates an empty MidpointSketch if needed and
 * starts the operation. refreshMap recolours the sketch according to isCutValid and labels the
 * areas the cut would produce. gestureFinished checks the cut again, cuts each selected feature as
 * stored in the database, and hands the source features and the resulting pieces to the layer's
 * division finisher. cutGeometry, used by both refresh and finish, subtracts a very thin buffer of
 * the cut geometry from a feature, which is what turns one polygon into separate parts.
 */
package app.sketch.tools;

import app.dialog.FragmentHelpers;

import android.content.Context;
import android.view.ActionMode;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.dao.CrtDaoFactory;
import app.presenter.EditPresenter;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.geom.GeometryUtils;
import app.geom.precision.GeometryPrecisionUtil;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.MidpointSketch;
import app.menu.ToggleState;

import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CutLineTool extends SketchToolBase {

	public static final Log LOG = LogFactory.getLog(CutLineTool.class);

	/**
	 * Used by isCutValid to build points from the end coordinates of each sketch geometry.
	 */
	public final GeometryFactory geometryFactory = new GeometryFactory();

	public CutLineTool(final Context context, final MapActivity activity,
			final FeedbackView feedbackView, final CrtdrdMapFragment mapFragment, final LayerTocController layerToc,
			final SelectionManager selectionManager,
			final SketchManager sketchManager, final EditPresenter editPresenter) {
		super(context, activity, feedbackView, mapFragment, layerToc, selectionManager,
				sketchManager, editPresenter);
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
		Sketch sketch = sketchManager.getSketch(this);
		// A sketch is created only when none exists, so a sketch already kept by the SketchManager
		// for this tool is reused; CircleDivisionTool later fills this same sketch in
		// updateSketch.
		if (sketch == null) {
			sketch = new MidpointSketch();
			sketch.setMuestraVertices(showVertices);
			sketch.setGeometrias(new ArrayList<Geometry>());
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

		/*
		 * Primero validamos que se pueda modificar
		 */
		if (!isCutValid()) {
			// An invalid cut only shows an error toast and falls through to return false, leaving
			// the sketch in place for further editing.
			Toast.makeText(context, context.getResources().getString(R.string.error_cutline), Toast.LENGTH_SHORT).show();
		} else {
			final Sketch sketch = sketchManager.getSketch(this);
			if (sketch != null && sketch.getGeometrias() != null && sketch.getGeometrias().size() != 0) {
				final List<Geometry> geometries = sketch.getGeometrias();

				// The layer, the DAO and the finisher all come from the first selected feature, so
				// every selected feature is handled as belonging to that layer.
				final VectorialLayer layer = ((Feature)(layerItems.get(0))).getLayer();
				final BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO)(CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer));
				// Only the first sketch geometry cuts. It is moved from SRID 4326 into the layer
				// SRS and snapped to a 1e-7 grid for long/lat layers or a 0.01 grid otherwise
				// (scales 1E07 and 100).
				Geometry cutGeometry = GeometryUtils.transformGeometry(geometries.get(0), 4326, layer.getSrs());
				final boolean isLonglat = GeometryUtils.isLongLat(layer.getSrs());
				final PrecisionModel pm = new PrecisionModel((isLonglat) ? 1E07 : 100);
				cutGeometry = GeometryPrecisionUtil.reducePrecision(cutGeometry, pm);

				final List<Feature> notFound = new ArrayList<Feature>();
				final List<Feature> errors = new ArrayList<Feature>();
				for (final Feature featureSrc : layerItems) {
					// Each feature is reloaded untransformed from the DAO, so the cut runs on the
					// stored geometry in the layer SRS, matching the transformed cut geometry.
					final Feature feature = dao.queryUntransformedFeature(featureSrc.getLayer(), featureSrc);
					// Every source feature is listed in notFound whether or not it reloads; the
					// geometries to write go in errors, and the finisher receives both through
					// ImportStats.
					notFound.add(featureSrc);
					if (feature != null && feature.getGeometry() != null) {

						// guardado de datos
						Geometry g2;
						featureSrc.setData(feature.getData());

						// Small holes are removed before cutting, with a threshold of 1E-8 for
						// degree-based SRS and 0.1 otherwise.
						if(isLonglat){
							g2 = GeometryUtils.removeSmallHoles(feature.getGeometry(), 1E-8);
						}else{
							g2 = GeometryUtils.removeSmallHoles(feature.getGeometry(), 0.1);
						}

						Geometry geom = cutGeometry(g2, cutGeometry);
						final double epsilon = (isLonglat) ? 1E-7 : 0.02;
						// Pulls the pieces' vertices onto the cut geometry when they lie within
						// 1e-7 (long/lat) or 0.02 of it.
						geom = es.vellanor.ita.crtcyl.util.GeometryUtils.snapGeometry(geom, cutGeometry, epsilon);

						// A null result or a single part means the feature was not split; it is
						// then passed on as one feature with its hole-cleaned original geometry.
						if (geom == null || geom.getNumGeometries() <= 1) {
							final Feature f = new Feature(feature.getId());
							f.setData(feature.getData());
							f.setSymbologyId(feature.getSymbologyId());
							f.setLabel(feature.getLabel());
							f.setLayer(feature.getLayer());
							f.setTable(feature.getLayer());
							f.setGeometry((g2));
							errors.add(f);
						} else {
							// Each part becomes a new Feature that shares the source id, data,
							// symbology, label and layer, so a feature cut in two yields two
							// entries with the same id.
							for (int i = 0; i < geom.getNumGeometries(); i++) {

								final Feature f = new Feature(feature.getId());
								f.setData(feature.getData());
								f.setSymbologyId(feature.getSymbologyId());
								f.setLabel(feature.getLabel());
								f.setLayer(feature.getLayer());
								f.setTable(feature.getLayer());
								Geometry geometryN = geom.getGeometryN(i);
								if(isLonglat){
									geometryN = GeometryUtils.removeSmallHoles(geometryN, 1E-8);
								}else{
									geometryN = GeometryUtils.removeSmallHoles(geometryN, 0.1);
								}
								f.setGeometry((geometryN));
								errors.add(f);
							}

						}
					}

				}
				final ConfiguredFinisherFactory factory = ConfiguredFinisherFactory.getInstance(context);
				final Finisher finisher = factory.getDivisionFinisher(layer, context,
						activity,
						feedbackView, actionMode);
				final ImportStats stats = new ImportStats();
				stats.notFound = notFound;
				stats.errors = errors;
				// Returns true once the finisher has run; false means the cut was invalid or the
				// sketch had no geometry.
				finisher.doFinish(stats);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void refreshMap() {

		final Sketch sketch = sketchManager.getSketch(this);
		// Line and vertex symbology switch between the OK and KO variants according to isCutValid,
		// so the user sees before finishing whether the cut will be accepted.
		if (sketch != null) {
			String simbologiaVertices;
			if (isCutValid()) {
				sketch.setSimbologia("symbSketchLineOK");
				simbologiaVertices = "symbSketchVerticesOK";
			} else {
				sketch.setSimbologia("symbSketchLineKO");
				simbologiaVertices = "symbSketchVerticesKO";
			}
			sketch.setSimbologiaVertice(simbologiaVertices);

			//etiquetas
			final boolean muestraEtiquetas = showLabels;
			if (muestraEtiquetas) {
				final List<Geometry> geoms = sketch.getGeometrias();
				final ArrayList<Label> etiquetas = new ArrayList<Label>();
				final CrtdrdMapFragment vectorMap = mapFragment;
				final String units = CutLineTool.this.units;
				// With a sketch geometry, labels show the area of each piece the first geometry
				// would cut from each selected feature, using the same cutGeometry as
				// gestureFinished; without one, each whole feature is labelled with its own area.
				if (geoms != null && geoms.size() > 0) {
					final Geometry cutGeometry = geoms.get(0);
					for (final Feature featureSrc : layerItems) {
						final Geometry geom = featureSrc.getGeometry();
						if (geom != null) {
							final Geometry polygon = cutGeometry(geom, cutGeometry);
							if (polygon != null) {
								for (int i = 0; i< polygon.getNumGeometries(); i++) {
									final Geometry geometryN = polygon.getGeometryN(i);
									Point centroid;
									if (geometryN == null) {
										centroid = null;
									} else {
										// The label is placed at the point clipToViewport returns,
										// or at the piece's centroid when that is null.
										centroid = GeometryUtils.clipToViewport(geometryN, ((RendererImplAndroid) vectorMap.getRenderer()).getViewPort());
										if (centroid == null) {
											centroid = geometryN.getCentroid();
										}
									}
									if (!centroid.isEmpty()) {
										String texto = GeometryUtils.formatArea(geometryN, units);
										final Label label = new Label();
										label.setSimbologia("LineaCorte_label");
										label.setTexto(texto);
										label.setPunto(new Coordinate(centroid.getX(), centroid.getY()));
										etiquetas.add(label);
									}
								}
							}
						}
					}
				} else {

					for (final Feature featureSrc : layerItems) {
						final Geometry geom = featureSrc.getGeometry();
						if (geom != null) {
							Point centroid = GeometryUtils.clipToViewport(geom, ((RendererImplAndroid) vectorMap.getRenderer()).getViewPort());
							if (centroid == null) {
								centroid = geom.getCentroid();
							}
							String texto = GeometryUtils.formatArea(geom, units);
							if (centroid != null) {
								final Label label = new Label();
								label.setSimbologia("LineaCorte_label");
								label.setTexto(texto);
								label.setPunto(new Coordinate(centroid.getX(), centroid.getY()));
								etiquetas.add(label);
							}
						}
					}
				}
				// Labels are replaced only while showLabels is on; otherwise the sketch keeps the
				// labels it already had.
				sketch.setEtiquetas(etiquetas);
			}

		}
		// The base refresh runs last, after symbology and labels have been set.
		super.refreshMap();

	}

	/**
	 * El sketch se corta bien?
	 */
	public final boolean isCutValid() {
		// Three checks run in order: every sketch geometry must be simple, at least one must
		// intersect a selected feature, and no open sketch geometry may start or end on a selected
		// feature. A missing sketch or an empty geometry list gives false.
		boolean valid = false;
		// Comprobar si corta alguna zona valida
		final Sketch sketch = sketchManager.getSketch(this);
		if (sketch != null) {
			valid = true;
			for (final Geometry sketchGeom : sketch.getGeometrias()) {
				if (!sketchGeom.isSimple()) {
					valid = false;
					break;
				}
			}

			if (valid) {
				valid = false;
				final Sketch s = sketchManager.getSketch(this);
				if (s != null && layerItems != null) {
					final List<Geometry> geoms = s.getGeometrias();
					for (final Geometry geom : geoms) {
						for (final Feature feat : layerItems) {
							if (feat != null && feat.getGeometry() != null
									&& geom.intersects(feat.getGeometry())) {
								valid = true;
								break;
							}
						}
						if (valid) {
							break;
						}
					}
				}
			}
			if (valid) {
				boolean encontrado = false;
				//Comprobar si los extremos del corte intersectan con alguien
				final Sketch s = sketchManager.getSketch(this);
				if (s != null && layerItems != null) {
					final List<Geometry> geoms = s.getGeometrias();
					for (final Geometry geom : geoms) {
						final Coordinate[] coordinates = geom.getCoordinates();
						if (coordinates != null && coordinates.length > 0) {

							final Coordinate firstCoor = coordinates[0];
							final Coordinate lastCoor = coordinates[coordinates.length - 1];
							for (final Feature feat : layerItems) {
								if (feat != null && feat.getGeometry() != null) {

									// The end check is skipped for closed geometries and for every
									// geometry of a CircleDivisionTool, whose radius line starts
									// at the centre, which can lie inside the feature. For other
									// tools, both ends of an open cut line must lie outside every
									// selected feature.
									if (!firstCoor.equals(lastCoor) && !(this instanceof CircleDivisionTool)) {
										if (feat.getGeometry()
												.intersects(geometryFactory.createPoint(firstCoor))
												|| feat.getGeometry()
												.intersects(
														geometryFactory.createPoint(lastCoor))) {
											encontrado = true;
										}
										if (encontrado) {
											break;
										}
									}
								}
							}
							if (encontrado) {
								break;
							}
						}
					}
				}

				if (encontrado) {
					valid = false;
				}
			}
		}

		return valid;
	}

	@Override
	public final boolean isClickEvent() {
		return true;
	}

	@Override
	public final boolean isMapEvent() {
		return true;
	}

	/**
	 * Corta las geometrias
	 */
	public final Geometry cutGeometry(final Geometry feat1, final Geometry feat2) {
		// A line has no area, so a plain difference would return the polygon whole; subtracting a
		// 1e-9 buffer removes a thin strip and leaves the two sides as separate parts. Returns
		// null if either argument is null or the operation throws.
		Geometry geoReturn = null;
		if (feat1 != null && feat2 != null) {
			try {
				geoReturn = feat1.difference(feat2.buffer(1e-09));
			} catch (final Throwable excep) {
				LOG.error("Error al cortar la geometría", excep);
				FragmentHelpers.showStringToast(context, R.string.topologyerror, context, Toast.LENGTH_SHORT);
				if (sketchManager != null) {
					sketchManager.cleanSketch(this);
				}
				if (mapFragment != null) {
					mapFragment.renderSketch();
				}
				if (previousActionMode != null) {
					previousActionMode.finish();
				}
			}
		}
		return geoReturn;
	}

	@Override
	public final void stopAction() {

	}

	@Override
	public final void gestureFinally(final boolean finished) {

	}

}
