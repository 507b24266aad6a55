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

import java.util.ArrayList;

/**
 * Herramienta de edición de líneas que etiqueta la longitud de cada segmento
 * y la longitud total.
 *
 */
public class LineCutTool extends SketchTool {

    /**
     * Construye una herramienta de edición de líneas que permite borrar
     * vértices.
     *
     * @param pSource        fragmento de mapa
     * @param pActionToApply acción relativa a esta edición
     */
    public LineCutTool(final CrtdrdMapFragment pSource,
                final Action pActionToApply) {
        super(pSource, pActionToApply);
        // Active, so a cancel while dragging a vertex offers to delete it.
        this.active = true;
    }

    /**
     * Añade un vértice al final de la línea. El primero se duplica para formar
     * una línea de dos puntos iguales, que se completa con el segundo.
     *
     * @param coordinate       coordenadas del punto a añadir
     * @param vertices conjunto de puntos que formarán la geometría
     * @see SketchTool#appendVertex(Coordinate, ArrayList)
     */
    @Override
    public final void appendVertex(final Coordinate coordinate,
                                      final ArrayList<Coordinate> vertices) {

        // JTS rejects a LineString with exactly one point. The first tap therefore stores the
        // point twice, giving a two-point line.
        if (vertices.size() == 0) {

            // si es la primera, se añaden el vértice y su clon
            vertices.add(coordinate);
            vertices.add((Coordinate) coordinate.clone());
            return; // ya está el vértice

        } else if (vertices.size() == 2 && vertices.get(0).equals(vertices.get(1))) {

            vertices.set(1, coordinate);
            return; // ya está el vértice
        }

        vertices.add(coordinate);
    }

    /**
     * Indica el último vértice de la línea, sino hay ninguno devuelve -1.
     */
    @Override
    public final int lastVertexIndex(final ArrayList<Coordinate> vertices) {
        // Gives -1 for an empty list.
        return vertices.size() - 1;
    }

    @Override
    public final void replaceVertex(final ArrayList<Coordinate> vertices,
                                       final int index, final Coordinate p) {
        vertices.set(index, p);
    }

    /**
     * Produce una línea con todos los vértices.
     *
     * @see SketchTool#buildGeometry(Geometry, ArrayList)
     */
    @Override
    public final Geometry buildGeometry(final Geometry oldGeom,
                                           final ArrayList<Coordinate> vertices) {
        return this.geometryFactory.createLineString(
                vertices.toArray(new Coordinate[vertices.size()]));
    }

    /**
     * Devuelve los vértices de la geometría.
     *
     * @param geo geometría del esquema
     */
    @Override
    public final Coordinate[] getVertices(final Geometry geo) {
        // Returns every coordinate in order, matching the order used by the touch hit test.
        return geo.getCoordinates();
    }

    /**
     * Sólo permite borrar si la línea conserva al menos dos vértices; en ese
     * caso retira el vértice de la lista.
     *
     * @return true si se ha borrado el vértice
     */
    @Override
    public final boolean canRemoveVertex(final int index,
                                            final ArrayList<Coordinate> vertices) {
        // Three or more vertices are needed, so at least two remain. For example, 3 can drop to 2,
        // but a 2-vertex line is refused.
        final boolean canRemove = vertices.size() > 2 && index >= 0 && index < vertices.size();
        if (canRemove) {
            vertices.remove(index);
        }
        return canRemove;
    }

    /**
     * Crea etiquetas con la longitud de cada segmento en su centroide y la
     * longitud total en el último punto.
     */
    @Override
    public void updateLabels(Sketch pSketch) {
        final ArrayList<Geometry> geoArray = pSketch.getGeometrias();

        if (geoArray != null && geoArray.size() != 0) {

            final Geometry geo = geoArray.get(0);

            if (geo.getNumGeometries() != 0) {

                // The first component is cast to LineString, and any other type throws
                // ClassCastException.
                final ArrayList<CrtdrdLineSegment> sg = GeometryUtils
                        .toSegments((LineString) geo.getGeometryN(0));
                final GeometryFactory gf = new GeometryFactory();

                final ArrayList<Geometry> list = new ArrayList<>();

                for (final CrtdrdLineSegment t : sg) {

                    final LineString segment = gf
                            .createLineString(new Coordinate[]{
                                    new Coordinate(
                                            t.getCoordinate(0)),
                                    new Coordinate(
                                            t.getCoordinate(1))});

                    if (segment != null) {

                        list.add(segment);
                    }
                }

                final ArrayList<Label> labels = new ArrayList<>();

                if (list.size() > 0) {

                    for (final Geometry segment : list) {

                        // Lengths are measured after reprojecting from EPSG:4326 to the target
                        // SRID, so the metre suffix applies. The label is placed on the
                        // unprojected centroid, so it stays in map coordinates.
                        final Geometry temp = GeometryUtils.transformGeometry(
                                segment, 4326, AppConstants.targetSrid);
                        final Point centroid = segment.getCentroid();
                        labels.add(createLengthLabel(new Coordinate(centroid
                                .getX(), centroid.getY()), temp));
                    }

                    // Pintar total sólo en el último punto.
                    final Geometry temp = GeometryUtils.transformGeometry(
                            geoArray.get(0), 4326, AppConstants.targetSrid);
                    // The total is measured on the whole first geometry and placed at the end
                    // point of the last segment.
                    final CrtdrdLineSegment segment = sg.get(sg
                            .size() - 1);
                    labels.add(createLengthLabel(new Coordinate(
                            segment.p1), temp));
                }

                pSketch.setEtiquetas(labels);
            }
        }
    }

    /**
     * Crea un objeto etiqueta para esquema a partir de una coordenada y su
     * geometría.
     *
     * @param coordinate ubicación de la etiqueta
     * @param geometry   geometría cuya longitud se muestra
     * @return etiqueta con la longitud en metros
     */
    public static Label createLengthLabel(final Coordinate coordinate,
                                                   final Geometry geometry) {
        final String label = GeometryUtils.formatNumber(geometry.getLength()) + " m";
        final Label etiqueta = new Label();
        etiqueta.setSimbologia("LineaCorte_label");
        etiqueta.setTexto(label);
        etiqueta.setPunto(coordinate);
        return etiqueta;
    }

    @Override
    public void updateStyle(final Sketch pSketch) {

        if (pSketch.getGeometrias().isEmpty()) {

            return;
        }

        final Geometry geometry = pSketch.getGeometrias().get(0);
        // A line right after the first tap has two equal points and is not valid for JTS, so it
        // gets the KO symbology.
        final boolean valid = geometry.isValid();

        if (valid) {

            pSketch.setSimbologia("symbSketchLineOK");
            pSketch.setSimbologiaVertice("symbSketchVerticesOK");

        } else {

            pSketch.setSimbologia("symbSketchLineKO");
            pSketch.setSimbologiaVertice("symbSketchVerticesKO");
        }
    }
}
