package map.sketch.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import app.photo.PhotoPoint;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

/**
 * Construye un esquema puntual copiando el ángulo de rotación del esquema
 * original.
 *
 * @see PhotoPoint
 */
public final class PointMeasureTool extends SketchTool {

    /**
     * Construye una herramienta para medir puntos. Ésta no está inicialmente activada.
     *
     * @param pSource        fuente de mapa
     * @param pActionToApply acción de la geometría a recolectar
     */
    public PointMeasureTool(final CrtdrdMapFragment pSource,
                     final Action pActionToApply) {
        super(pSource, pActionToApply);
        // Inactive, so a cancel never opens the delete confirmation.
        this.active = false;
    }

    @Override
    public final void updateStyle(Sketch pSketch) {
        // Método dummy
    }

    @Override
    public final void updateLabels(Sketch pSketch) {
        // Método dummy
    }


    @Override
    public final Coordinate[] getVertices(final Geometry geo) {
        return geo.getCoordinates();
    }

    @Override
    public final void appendVertex(final Coordinate coordinate,
                                final ArrayList<Coordinate> vertices) {
        // The sketch holds a single point, so appending replaces it. A new tap moves the point.
        vertices.clear();
        vertices.add(coordinate);
    }

    @Override
    public final Geometry buildGeometry(final Geometry oldGeom,
                                     final ArrayList<Coordinate> vertices) {
        // The rotation is carried over from the previous PhotoPoint. It is 0 for the first point
        // or for any other geometry.
        double rotation = 0.0;
        if (oldGeom instanceof PhotoPoint) {
            rotation = ((PhotoPoint) oldGeom).direction;
        }
        // The list always holds exactly one coordinate here, because appending and replacing never
        // leave it empty.
        final Coordinate coordinate = vertices.get(0);
        final Point point = this.geometryFactory.createPoint(coordinate);
        return new PhotoPoint(point, rotation);
    }

    @Override
    public final int lastVertexIndex(final ArrayList<Coordinate> coordinates) {
        return coordinates.size() > 0 ? 0 : -1;
    }

    /**
     * No se permite borrar el punto.
     */
    @Override
    public final boolean canRemoveVertex(final int index,
                                      final ArrayList<Coordinate> vertices) {
        // Always refused, so removeVertex shows the not-allowed message and keeps the point.
        return false;
    }

    @Override
    public final void replaceVertex(final ArrayList<Coordinate> vertices,
                                 final int index, final Coordinate coordinate) {
        // Always slot 0. The index is ignored because a point has only one vertex.
        vertices.set(0, coordinate);
    }

}
