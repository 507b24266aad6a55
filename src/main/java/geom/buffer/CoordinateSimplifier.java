/*
 * Drops points that lie within a distance tolerance of their neighbours and bend in one chosen
 * turn direction; the sign of the tolerance picks the direction. Deletions are marked in a flag
 * array, and passes repeat until one marks nothing. The unflagged points are then copied out in
 * order. nextIndex skips flagged points, so each pass sees only the survivors.
 */
package geom.buffer;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;

import app.kml.KmlExporter;

public final class CoordinateSimplifier {
    public final Coordinate[] coords;
    public byte[] flags;
    public int orientation = 1;
    public double tolerance;

    public CoordinateSimplifier(Coordinate[] coords) {
        this.coords = coords;
    }

    public static Coordinate[] simplify(double distanceTolerance, Coordinate[] coords) {
        CoordinateSimplifier coordinateSimplifier = new CoordinateSimplifier(coords);
        coordinateSimplifier.tolerance = Math.abs(distanceTolerance);
        // A negative tolerance flips the required orientation to -1, while its magnitude stays the
        // distance limit.
        if (distanceTolerance < 0.0d) {
            coordinateSimplifier.orientation = -1;
        }
        coordinateSimplifier.flags = new byte[coords.length];
        boolean z;
        // Repeat passes until no more middle points get marked as deleted
        do {
            // Each pass starts with index 1 as the first start. So indices 0 and 1 are never
            // removed, and neither is the last point, which can only be an end.
            int iNextIndex = coordinateSimplifier.nextIndex(1);
            int iNextIndex3 = coordinateSimplifier.nextIndex(iNextIndex);
            z = false;
            int i = 1;
            while (iNextIndex3 < coords.length) {
                double d = coordinateSimplifier.tolerance;
                Coordinate start = coords[i];
                Coordinate middle = coords[iNextIndex];
                Coordinate end = coords[iNextIndex3];
                boolean z3 = false;
                if (KmlExporter.orientationIndex(start, middle, end) == coordinateSimplifier.orientation
                        && KmlExporter.pointToSegmentDistance(middle, start, end) < d) {
                    // The middle must also lie within tolerance of the segment from start to each
                    // sampled point before the end. The sample step is a tenth of the span, at
                    // least 1: start 1 and end 25 step by 2.
                    int i2 = (iNextIndex3 - i) / 10;
                    if (i2 <= 0) {
                        i2 = 1;
                    }
                    z3 = true;
                    while (i < iNextIndex3) {
                        if (!(KmlExporter.pointToSegmentDistance(middle, start, coords[i]) < d)) {
                            z3 = false;
                            break;
                        }
                        i += i2;
                    }
                }
                boolean z2;
                if (z3) {
                    coordinateSimplifier.flags[iNextIndex] = 1;
                    z2 = true;
                    z = true;
                } else {
                    z2 = false;
                }
                // After a deletion the end becomes the next start, so two neighbouring middles are
                // never both dropped in one pass.
                if (z2) {
                    i = iNextIndex3;
                } else {
                    i = iNextIndex;
                }
                iNextIndex = coordinateSimplifier.nextIndex(i);
                iNextIndex3 = coordinateSimplifier.nextIndex(iNextIndex);
            }
        } while (z);
        CoordinateList coordinateList = new CoordinateList();
        for (int i3 = 0; i3 < coords.length; i3++) {
            if (coordinateSimplifier.flags[i3] != 1) {
                coordinateList.add(coords[i3]);
            }
        }
        return coordinateList.toCoordinateArray();
    }

    /**
     * Returns the first unflagged index after i, or coords.length when none is left, which ends
     * the scan loop.
     */
    public final int nextIndex(int i) {
        while (true) {
            i++;
            if (i >= this.coords.length || this.flags[i] != 1) {
                break;
            }
        }
        return i;
    }
}
