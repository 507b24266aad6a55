/*
 * Shared base for sketch tools that draw one geometry and save it as a new feature. performAction
 * makes sure a MidpointSketch is registered in the SketchManager under this tool, refreshes the
 * map and starts the operation. refreshMap restyles a non-empty sketch and rebuilds its length
 * labels when showLabels is set. gestureFinished turns the first sketch geometry into a Feature
 * and hands it to the configured create finisher. The sketch lives in the SketchManager, keyed by
 * the tool instance, so the methods read it back from there instead of keeping a field.
 */
package app.sketch.tools;

import android.view.ActionMode;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CrtdrdLineSegment;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.geom.GeometryUtils;
import app.geom.precision.GeometryPrecisionUtil;
import app.layer.LayerTocController;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.map.edit.MidpointSketch;
import app.menu.ToggleState;
import app.selection.FeatureSelectionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseSketchTool extends SketchToolBase {

    public static final Log LOG =
            LogFactory.getLog(BaseSketchTool.class);

    @SuppressWarnings("deprecation")
    public BaseSketchTool(MapActivity context,
                          MapActivity _feedBack, MapActivity taskRunning,
                          CrtdrdMapFragment map, LayerTocController layerTocController, FeatureSelectionManager selectionManager,

                          SketchManager sketchManager, MapActivity editPresenter) {
        super(context, _feedBack, taskRunning, map, layerTocController,
                selectionManager, sketchManager, editPresenter);
    }

    @Override
    public final void performAction(Layer mapLayer, List actions,
                                    ActionMode actionMode) {
        super.performAction(mapLayer, actions, actionMode);

        // The action mode is tagged with an enabled ToggleState before the sketch is prepared.
        ToggleState action = new ToggleState();
        action.enabled = true;
        actionMode.setTag(action);

        SketchManager sketchManager = this.sketchManager;
        // creamos el sketch en blanco si no existe
        MidpointSketch ms;
        // An existing sketch is kept, so entering the action again resumes the current drawing
        // instead of replacing it.
        if (sketchManager.getSketch(this) == null) {
            ms = new MidpointSketch();
            ms.setMuestraVertices(this.showVertices);
            ms.setGeometrias(new ArrayList<Geometry>());
            sketchManager.setSketch(this, ms);
        }
        // The refresh runs before the operation starts, so a newly created sketch is drawn.
        // selectionListener is cast to MapActivity and must be one.
        this.refreshMap();
        ((MapActivity) this.selectionListener).startOperation(this);

    }

    @Override
    public final boolean gestureFinished() {
        Sketch s = this.sketchManager.getSketch(this);
        // comprobacion por si no se ha dibujado nada todavia
        if (s == null || s.getGeometrias() == null
                || s.getGeometrias().size() == 0) {
            // False means nothing was committed: either no sketch exists or it has no geometry
            // yet.
            return false;
        }

        VectorialLayer layer = ((VectorialLayer) helper.activeLayer);
        // Only the first sketch geometry is committed, reprojected from SRS 4326 to the active
        // layer's SRS.
        Geometry geom = GeometryUtils.transformGeometry((Geometry) s
                .getGeometrias().get(0), 4326,
                layer.getSrs());
        PrecisionModel pm = null;
        // A fixed PrecisionModel rounds coordinates to 1/scale units. With scale 1.0E7 a
        // longitude/latitude layer keeps seven decimals, so 2.123456789 becomes 2.1234568. Other
        // layers use scale 100, so 345.678 becomes 345.68.
        if (GeometryUtils.isLongLat(layer.getSrs())) {
            double DEGREE_ACCURACY_PRECISION_MODEL = 1.0E7;
            pm = new PrecisionModel(DEGREE_ACCURACY_PRECISION_MODEL);
        } else {
            double ACCURACY_PRECISION_MODEL = 100.0;
            pm = new PrecisionModel(ACCURACY_PRECISION_MODEL);
        }
        geom = GeometryPrecisionUtil.reducePrecision(geom, pm);

        // The new feature travels to the finisher in ImportStats.errors, a list holding just this
        // one feature.
        ArrayList annexErrors = new ArrayList();
        Feature f = new Feature();
        f.setSymbologyId(layer.getSymbId());

        Label label = new Label();

        f.setLabel(label);
        f.setLayer(layer);
        f.setTable(layer); // Es la misma
        f.setGeometry(geom);
        LOG.info(geom.toText());

        annexErrors.add(f);

        // The create finisher is chosen per layer by the factory for this context. True is
        // returned once doFinish comes back.
        Finisher finisher = ConfiguredFinisherFactory.getInstance(this.context).getCreateFinisher(
                layer, this.context, this.activity,
                this.feedbackView, this.actionMode);
        ImportStats stats = new ImportStats();
        stats.errors = annexErrors;
        finisher.doFinish(stats);

        return true;

    }

    @Override
    public final void gestureFinally(boolean b) {

    }

    @Override
    public final void gestureFinally() {

    }

    @Override
    public final void reset() {
        // Resetting only cancels the current selection; the sketch itself is left in the
        // SketchManager.
        this.cancelSelection();
    }

    @Override
    public final void stopAction() {
    }

    @Override
    public final void refreshMap() {
        // Symbology and labels are set only when the sketch has at least one geometry;
        // super.refreshMap runs in every case.
        Sketch lineSketch = this.sketchManager.getSketch(this);
        if (lineSketch != null && lineSketch.getGeometrias().size() > 0) {
            lineSketch.setSimbologia("symbSketchLineOK");
            lineSketch.setSimbologiaVertice("symbSketchVerticesOK");
            if (this.showLabels) {
                this.createLabels(lineSketch);
            }
        }
        super.refreshMap();
    }

    /**
     * Crea las etiquetas con la longitud de cada tramo y la longitud total
     */

    @SuppressWarnings("unchecked")
    public void createLabels(Sketch sketch) {

        DecimalFormat df = new DecimalFormat("0.00 m");
        ArrayList<Geometry> geometries = sketch.getGeometrias();
        ArrayList<Label> labels = new ArrayList<Label>();
        // The first geometry must be a LineString, because it is cast before being split into
        // consecutive segments.
        List<CrtdrdLineSegment> segments = GeometryUtils
                .toSegments(((LineString) geometries.get(0)));

        GeometryFactory factory = new GeometryFactory();
        if (segments.size() > 0) {
            // Each segment gets a label. Its length is measured after reprojecting from 4326 to
            // AppConstants.SHPSRS, and the label sits at the centroid of the unprojected segment,
            // which is its midpoint in sketch coordinates.
            for (int i = 0; i < segments.size(); i++) {

                LineString draw_line = factory.createLineString(new Coordinate[]{

                        new Coordinate(segments.get(i).getCoordinate(0)),
                        new Coordinate(segments.get(i).getCoordinate(1))});

                if (draw_line != null) {
                    Geometry drawTransf = GeometryUtils.transformGeometry(draw_line,
                            4326,
                            AppConstants.SHPSRS);

                    Point p = draw_line.getCentroid();
                    String label = GeometryUtils.formatNumber(drawTransf.getLength()) + " m";
                    Label l = new Label();
                    l.setSimbologia("LineaCorte_label");
                    l.setTexto(label);
                    l.setPunto(new Coordinate(p.getX(), p.getY()));

                    labels.add(l);

                }

            }
            // A last label goes at the end point p1 of the final segment and shows the whole
            // line's projected length. For example, segment lengths 10 and 15 give labels for 10,
            // 15 and a total of 25.
            com.vividsolutions.jts.geom.Coordinate c = new com.vividsolutions.jts.geom.Coordinate(segments.get(segments.size() - 1)
                    .p1);
            Geometry draw = ((Geometry) geometries.get(0));

            Geometry drawTransfLast = GeometryUtils.transformGeometry(draw,
                    4326,
                    AppConstants.SHPSRS);

            String labelLast = GeometryUtils.formatNumber(drawTransfLast.getLength()) + " m";

            Label lLast = new Label();
            lLast.setSimbologia("LineaCorte_label");
            lLast.setTexto(labelLast);
            lLast.setPunto(c);
            labels.add(lLast);

        }

        // The label list is replaced as a whole; with no segments it is empty.
        sketch.setEtiquetas(labels);
    }

    /**
     * This tool reports that it handles both click and map events.
     */
    @Override
    public final boolean isClickEvent() {
        return true;
    }

    @Override
    public final boolean isMapEvent() {
        return true;
    }

}
