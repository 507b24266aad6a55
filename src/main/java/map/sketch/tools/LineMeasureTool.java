/*
 * Keeps LineCutTool's vertex editing and replaces its labelling. Each segment gets a two-decimal
 * length label at its centroid, and the whole line gets a total at its end point. When the
 * geometry is invalid, the line is drawn with the measure failure symbology instead of the cut
 * one.
 */
package map.sketch.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CrtdrdLineSegment;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import app.geom.GeometryUtils;
import app.listeners.AppConstants;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Herramienta de edición de líneas usada para medir. Etiqueta cada segmento y
 * el total con dos decimales.
 *
 */
public final class LineMeasureTool extends LineCutTool {

    public LineMeasureTool(final CrtdrdMapFragment pSource, final Action pActionToApply) {
        super(pSource, pActionToApply);
    }

    /**
     * Crea etiquetas con la longitud de cada segmento en su centroide y la
     * longitud total en el último punto.
     */
    @Override
    public final void updateLabels(Sketch pSketch) {
        // The pattern adds " m" after two fixed decimals, so a length of 12.3 shows as "12.30 m",
        // using the default locale's decimal separator.
        final NumberFormat format = new DecimalFormat("0.00 m");

        final ArrayList<Geometry> geoArray = pSketch.getGeometrias();
        final  ArrayList<Label> labels = new ArrayList<>();
        // With no geometries the labels are cleared. Otherwise the first one itself is expected
        // to be a LineString.
        if (geoArray.isEmpty()) {
            pSketch.setEtiquetas(labels);
            return;
        }
        // The first geometry is cast directly rather than through getGeometryN(0), so a
        // multi-geometry in that slot fails here.
        final ArrayList<CrtdrdLineSegment> sg = GeometryUtils
                .toSegments((LineString) geoArray.get(0));
        final GeometryFactory gf = new GeometryFactory();

        if (sg.size() > 0) {

            // Each segment is rebuilt as a two-point line from copies of its end coordinates, so
            // the segment objects themselves are not shared with the labels.
            for (int i = 0; i < sg.size(); i++) {

                final LineString segment = gf
                        .createLineString(new Coordinate[]{
                                new Coordinate(sg.get(i)
                                        .getCoordinate(0)),
                                new Coordinate(sg.get(i)
                                        .getCoordinate(1))});

                if (segment != null) {

                    // Length is measured after reprojecting from 4326 to the target SRID, while
                    // the centroid comes from the untransformed segment. The label therefore sits
                    // in map coordinates but shows the projected length.
                    final Geometry temp = GeometryUtils.transformGeometry(
                            segment, 4326, AppConstants.targetSrid);
                    final Point centroid = segment.getCentroid();
                    final String length = format.format(temp.getLength());

                    final Label etiqueta = new Label();
                    etiqueta.setSimbologia("LineaCorte_label");
                    etiqueta.setTexto(length);
                    etiqueta.setPunto(new Coordinate(centroid.getX(), centroid
                    		.getY()));
                    labels.add(etiqueta);
                }
            }

            // Pintar total sólo en el último punto.
            final Geometry temp = GeometryUtils.transformGeometry(geoArray
                    .get(0), 4326, AppConstants.targetSrid);

            // The total reprojects the whole line instead of summing the segment labels, so it is
            // not affected by their rounding.
            if (temp != null) {

                // With the literal prefix, a total of 12.3 becomes "Total: 12.30 m".
                final DecimalFormat totalFormat = new DecimalFormat("Total: 0.00 m");

                final String length = totalFormat.format(temp.getLength());
                final Label etiqueta = new Label();
                etiqueta.setSimbologia("LineaCorte_label");
                etiqueta.setTexto(length);
                // sg is non-empty inside this branch, so its last segment exists and its p1 is the
                // line's final vertex.
                final CrtdrdLineSegment segment = sg.get(sg.size() - 1);
                etiqueta.setPunto(new Coordinate(segment.p1));
                labels.add(etiqueta);
            }
        }

        // Runs even when there are no segments, so a line without segments ends up with an empty
        // label list.
        pSketch.setEtiquetas(labels);
    }

    @Override
    public final void updateStyle(Sketch pSketch) {

        // With no geometry, the previous symbology is left as it was.
        if (pSketch.getGeometrias().isEmpty()) {

            return;
        }

        final Geometry geometry = pSketch.getGeometrias().get(0);
        final boolean valid = geometry.isValid();

        if (valid) {

            pSketch.setSimbologia("symbSketchLineOK");
            pSketch.setSimbologiaVertice("symbSketchVerticesOK");

        } else {

            // keep measure delineation
            pSketch.setSimbologia("symbSketchMeasureKO");
            pSketch.setSimbologiaVertice("symbSketchVerticesKO");
        }
    }

    protected LineMeasureTool() {
        super(null, null);
    }

}
