/*
 * Collects a single point. Each tap replaces the vertex list with the tapped coordinate, and
 * buildGeometry turns it into a JTS Point. Style and labels are left as they are, and the point
 * can be moved but never deleted.
 */
package map.sketch.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

/**
 * Herramienta para recolectar puntos.
 *
 */
public final class PointTool extends SketchTool {

    /**
     * Construye una herramienta para recolectar puntos.
     *
     * @param pSource        fuente de mapa a capturar
     * @param pActionToApply acción de la geometría a recolectar
     */
    public PointTool(final CrtdrdMapFragment pSource, final Action pActionToApply) {
        super(pSource, pActionToApply);

        // Inactive, so cancel() only sets the canceled state and never opens the delete dialog.
        this.active = false;
    }

    /**
     * Empty, so onSketchChanged only re-renders the sketch with its current symbology.
     */
    @Override
    public final void updateStyle(Sketch pSketch) {

    }

    @Override
    public final void updateLabels(Sketch pSketch) {

    }

    @Override
    public final Coordinate[] getVertices(final Geometry geo) {
        return geo.getCoordinates();
    }

    @Override
    public final void appendVertex(final Coordinate coordinate,
                                final ArrayList<Coordinate> vertices) {
        // Clearing first keeps at most one coordinate, so a new tap moves the point instead of
        // adding another one.
        vertices.clear();
        vertices.add(coordinate);
    }

    @Override
    public final Geometry buildGeometry(final Geometry oldGeom,
                                     final ArrayList<Coordinate> vertices) {
        // Requires a non-empty list; insertVertex always inserts or appends before it builds the
        // geometry.
        final Coordinate coordinate = vertices.get(0);
        return this.geometryFactory.createPoint(coordinate);
    }

    @Override
    public final int lastVertexIndex(final ArrayList<Coordinate> coordinates) {
        // Returns -1 for an empty list, and otherwise 0, the only possible vertex.
        return coordinates.size() > 0 ? 0 : -1;
    }

    @Override
    public final void replaceVertex(final ArrayList<Coordinate> vertices,
                                 final int index, final Coordinate coordinate) {
        // The index comes from the touch search, and a point has only vertex 0.
        vertices.set(index, coordinate);
    }

    @Override
    public final boolean canRemoveVertex(final int index,
                                      final ArrayList<Coordinate> vertices) {
        // Refusing makes removeVertex show the not-allowed toast and set the canceled state.
        return false;
    }
}
