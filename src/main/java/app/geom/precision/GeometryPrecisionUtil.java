package app.geom.precision;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.util.GeometryEditor;

/**
 * Razón de ser: Utilidades para conversión de precsión de coordenadas.
 */

public abstract class GeometryPrecisionUtil {

    /*
     * Reduces the precision of a geometry, ensuring that is is still valid
     */
    public static Geometry reducePrecision(Geometry geom, final PrecisionModel precModel)
    {
        GeometryEditor geomEdit = new GeometryEditor();
        final int minLimitPts = geom.getDimension();
        // Each coordinate is snapped. Components that collapse are dropped, because
        // removeCollapsed defaults to true.
        Geometry reduceGeom = geomEdit.edit(geom, new PrecisionCoordinateOperation(precModel));
        // we still need to ensure that the geometry is valid
        if (reduceGeom instanceof Polygonal && ! reduceGeom.isValid()) {
            // This operation can introduce non-valid geometry (e.g. by collapsing holes)
            // if so attempt to make it valid by buffering with 0 distance
            final GeometryFactory oldFactory = reduceGeom.getFactory();
            final GeometryEditor fixedEdit;
            // This is a reference comparison. The factory is reused only for the same model
            // object; otherwise a factory with precModel, the same SRID and the same sequence
            // factory is built, so buffer output is snapped to precModel.
            if (oldFactory.getPrecisionModel() == precModel) {
                fixedEdit = new GeometryEditor();
            } else {
                final GeometryFactory newFactory = new GeometryFactory(precModel, oldFactory.getSRID(), oldFactory.getCoordinateSequenceFactory());
                fixedEdit = new GeometryEditor(newFactory);
            }
            // The no-op edit only copies the geometry into the chosen factory.
            Geometry fixedGeom = fixedEdit.edit(reduceGeom, new GeometryEditor.NoOpGeometryOperation());
            fixedGeom = fixedGeom.buffer(0);
            // The result is copied back into the reduced geometry's factory.
            reduceGeom = reduceGeom.getFactory().createGeometry(fixedGeom);
        }
        // Non-polygonal results are returned without a validity check.
        return reduceGeom;
    }
}
