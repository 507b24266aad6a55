package app.geom.precision;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.util.GeometryEditor;

/**
 * Modifies the precision of the coordinates of a {@link Geometry}.
 * Allows setting whether collapsed geometries should be removed or not.
 * LineStrings which collapse below 2 points and rings which collapse below 4 points
 * are removed when collapsed geometries are removed.
 */

public final class PrecisionCoordinateOperation extends GeometryEditor.CoordinateOperation {

    public final PrecisionModel targetPrecisionModel;

    /**
     * The constructor also sets this to true, so collapsed components are removed unless changed
     * afterwards.
     */
    public boolean removeCollapsed = true;

    public PrecisionCoordinateOperation(final PrecisionModel targetPrecisionModel) {
        super();
        this.targetPrecisionModel = targetPrecisionModel;
        this.removeCollapsed = true;
    }

    /**
     * @param coords the coordinates to operate on
     * @param geom   the geometry containing the coordinates
     * @return an array of coordinates
     */
    @Override
    public final Coordinate[] edit(final Coordinate[] coords, final Geometry geom)
    {
        // Empty input returns null rather than an empty array.
        if (coords.length == 0) return null;

        Coordinate[] reducedCoords = new Coordinate[coords.length];
        int minSize = 0;
        // copy the coordinates, to avoid mutating caller's geometry
        for (int i = 0; i < coords.length; i++) {
            // Each coordinate is copied so makePrecise never touches the input array.
            Coordinate coord = new Coordinate(coords[i]);
            targetPrecisionModel.makePrecise(coord);
            reducedCoords[i] = coord;
        }
        // the list does not keep repeated points, to simplify returned geometry as
        // much as possible
        CoordinateList coordList = new CoordinateList(reducedCoords, false);
        Coordinate[] reduce = coordList.toCoordinateArray();

        /*
        * Check to see if the removal of repeated points
        * collapsed the coordinate List to an invalid size for the
        * type of the geometry.
        */
        if (geom instanceof LineString) minSize = 2;
        // LinearRing is a LineString, so this check must come second to raise the minimum to 4.
        if (geom instanceof LinearRing) minSize = 4;

        // return null or original length coordinate array
        Coordinate[] collapsedCoords = removeCollapsed ? null : reducedCoords;
        // Other geometry types keep minSize 0, so they always get the deduplicated array.
        return reduce.length < minSize ? collapsedCoords : reduce;

    } // end of method edit
}
