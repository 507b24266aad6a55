/*
 * Computes the minimum distance between two JTS geometries, and the pair of points that gives it,
 * stopping early once the distance found is at or below a tolerance. distance() runs the search in
 * stages: first a containment test of one geometry's coordinates against the other's polygons,
 * then segment-to-segment between linear components, then segment-to-point in both directions,
 * then point-to-point. Every stage shares minDistance, which starts at Double.MAX_VALUE and only
 * drops, so each stage prunes against the best value found so far. The result array holds the
 * nearest points, with index 0 on geometry A and index 1 on geometry B.
 */
package app.distance;

import androidx.annotation.NonNull;

import app.coordinates.CoordinateCollector;

import app.kml.KmlExporter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Location;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.LinearComponentExtracter;
import com.vividsolutions.jts.geom.util.PointExtracter;
import com.vividsolutions.jts.geom.util.PolygonExtracter;

import com.vividsolutions.jts.algorithm.PointLocator;

import java.util.ArrayList;
import java.util.List;

public final class DistanceOperation {
    /**
     * Index 0 is geometry A and index 1 is geometry B; containmentDistance reaches the other
     * geometry with 1 - i.
     */
    @NonNull public final Geometry[] geometries;
    /**
     * Best distance found so far; stages compare against it to skip envelope pairs and segments
     * that cannot improve it.
     */
    public double minDistance = Double.MAX_VALUE;
    public double tolerance;
    /**
     * Stays null until distance() first runs past the empty check; once set, later calls return
     * the stored minDistance without searching again.
     */
    public DistancePoint[] result;
    /**
     * One PointLocator is reused for every point-in-polygon test.
     */
    public final PointLocator locator = new PointLocator();

    /**
     * Calcula la distancia mínima entre dos geometrías.
     *
     * @param aliasA Geometría A del par de candidatos.
     * @param aliasB Geometría B del par de candidatos.
     * @param tolerance Distancia a partir de la cual (menor o igual) se detiene la búsqueda.
     *
     **/
    public DistanceOperation( @NonNull Geometry aliasA, @NonNull Geometry aliasB, double tolerance) {

        geometries = new Geometry[2];
        geometries[0] = aliasA;
        geometries[1] = aliasB;

        this.tolerance = tolerance;
    }

    /**
     * Tests whether any coordinate of the other geometry (index 1 - i) lies inside or on the
     * boundary of a polygon of geometries[i], which makes the distance zero. pt receives the hit,
     * and result is written only when the stop condition holds, so result must already be
     * allocated.
     */
    public final void containmentDistance( int i, @NonNull DistancePoint[] pt) {

        int i1 = 1 - i;

        List<Polygon> polygons = PolygonExtracter.getPolygons(geometries[i]);
        if (polygons.size() > 0) {
            List<DistancePoint> locations = new ArrayList<>();
            // CoordinateCollector gathers the other geometry's coordinates as DistancePoint
            // objects into locations.
            geometries[i1].apply(new CoordinateCollector(locations));

            for (int i2 = 0; i2 < locations.size(); i2++) {
                DistancePoint loc = locations.get(i2);
                for (int i3 = 0; i3 < polygons.size(); i3++) {
                    Polygon poly = polygons.get(i3);
                    Coordinate coordinate = loc.coordinate;
                    int location = locator.locate(coordinate, poly);
                    // Only Location.EXTERIOR is rejected, so a point on a polygon boundary also
                    // gives distance zero.
                    if (location != Location.EXTERIOR) {
                        minDistance = 0.0;
                        pt[0] = loc;
                        // Both entries hold the same coordinate, because a point inside the
                        // polygon is its own nearest point on it.
                        pt[1] = new DistancePoint(coordinate);
                    }

                    // Both loops end once the distance is within tolerance; with a negative
                    // tolerance a zero distance does not stop the scan.
                    if (minDistance <= tolerance)
                        break;
                }

                if (minDistance <= tolerance)
                    break;
            }

            // pt[0] came from the other geometry, so it goes to result[i1]; for example with i = 0
            // a point of B inside a polygon of A lands in result[1].
            if (minDistance <= tolerance) {
                result[i1] = pt[0];
                result[i] = pt[1];
            }
        }
    }

    /**
     * For each line against each point, finds the closest point on every segment and updates
     * minDistance and ptPair only on a strict improvement. ptPair[0] lies on the line and
     * ptPair[1] is the point, so callers swap the pair when the lines come from geometry B. The
     * method returns as soon as the tolerance is reached.
     */
    public final void lineToPointDistance( @NonNull List<LineString> aLines, @NonNull List<Point> aPtList, @NonNull DistancePoint[] ptPair ) {

        for (int i = 0; i < aLines.size(); i++) {
            LineString line = aLines.get(i);
            for (int j = 0; j < aPtList.size(); j++) {
                Point pt = aPtList.get(j);
                // Envelope distance never exceeds the true distance, so a pair whose envelopes are
                // already farther apart than minDistance cannot improve it and is skipped.
                if (line.getEnvelopeInternal()
                        .distance(pt.getEnvelopeInternal()) > minDistance)
                    continue;

                Coordinate[] coordinates = line.getCoordinates();
                Coordinate coordinate = pt.getCoordinate();

                // A line with n coordinates has n - 1 segments, from k to k+1; a single-coordinate
                // line contributes none.
                for (int k = 0; k < coordinates.length - 1; k++) {
                    double dist = KmlExporter.pointToSegmentDistance(coordinate, coordinates[k], coordinates[k+1]);

                    if (dist < minDistance) {
                        minDistance = dist;
                        // The distance comes from KmlExporter, while the matching point comes from
                        // JTS LineSegment.closestPoint.
                        Coordinate segClosestPt = new LineSegment(coordinates[k], coordinates[k+1]).closestPoint(coordinate);
                        ptPair[0] = new DistancePoint(segClosestPt);
                        ptPair[1] = new DistancePoint(coordinate);
                    }

                    if (minDistance <= tolerance)
                        break;
                }
                if (minDistance <= tolerance)
                    return;
            }
        }
    }

    /**
     * Returns the minimum distance and computes it only on the first call; an empty geometry on
     * either side returns 0 without filling result.
     */
    public final double distance() {
        // The @NonNull annotations are not enforced at runtime, so null entries are rejected here.
        if (null == geometries[0] || null == geometries[1]) {
            throw new IllegalArgumentException("null geometries are not supported");
        }

        if (geometries[0].isEmpty() || geometries[1].isEmpty()) {
            return 0;
        }

        if (null == result) {

            // init geometry points
            result = new DistancePoint[2];

            DistancePoint[] pt = new DistancePoint[2];

            // optimized point-in-polygon test
            containmentDistance(0, pt);
            // The second pass swaps roles, testing A's coordinates against B's polygons, and runs
            // only when the first pass did not reach the tolerance.
            if (!(minDistance <= tolerance))
                containmentDistance( 1, pt);

            // On a containment hit the method returns at once, because containmentDistance has
            // already filled result.
            if (minDistance <= tolerance)
                return minDistance;

            // line-line distance
            DistancePoint[] ptPair = new DistancePoint[2];

            List<LineString> aLines = LinearComponentExtracter.getLines(geometries[0]);
            List<LineString> bLines = LinearComponentExtracter.getLines(geometries[1]);

            List<Point> aPoints = PointExtracter.getPoints(geometries[0]);
            List<Point> bPoints = PointExtracter.getPoints(geometries[1]);

            // The innerloop label lets the tolerance check leave all four nested loops at once.
            innerloop:
            for (int i = 0; i < aLines.size(); i++) {
                LineString line = aLines.get(i);
                for (int j = 0; j < bLines.size(); j++) {
                    LineString line2 = bLines.get(j);
                    if ( line.getEnvelopeInternal()
                         .distance(line2.getEnvelopeInternal()) > minDistance ) continue;

                    Coordinate[] coordinates = line.getCoordinates();
                    Coordinate[] coordinates2 = line2.getCoordinates();

                    for (int k = 0; k < coordinates.length-1; k++) {
                        for (int l = 0; l < coordinates2.length-1; l++) {
                            double dist = KmlExporter.segmentToSegmentDistance(
                                    coordinates[k], coordinates[k+1],
                                    coordinates2[l], coordinates2[l+1]);

                            if (dist < minDistance) {
                                minDistance = dist;
                                // JTS closestPoints returns the point on this segment first, so
                                // ptPair[0] lies on A's line and ptPair[1] lies on B's line.
                                Coordinate[] segNearestPts = new LineSegment(coordinates[k], coordinates[k+1]).closestPoints(new LineSegment(coordinates2[l], coordinates2[l+1]));
                                ptPair[0] = new DistancePoint(segNearestPts[0]);
                                ptPair[1] = new DistancePoint(segNearestPts[1]);
                            }

                            if (minDistance <= tolerance) break innerloop;
                        }
                    }
                }
            }

            // false keeps the A-then-B order. If no pair improved minDistance, ptPair[0] is still
            // null and result keeps its previous value.
            updateResult(ptPair, false);
            if (!(minDistance <= tolerance)) {
                // Clearing the pair before each stage lets updateResult tell whether this stage
                // found anything closer.
                ptPair[0] = null;
                ptPair[1] = null;
                lineToPointDistance(aLines, bPoints, ptPair);
                updateResult(ptPair, false);
            }
            if (!(minDistance <= tolerance)) {
                ptPair[0] = null;
                ptPair[1] = null;
                // Here the lines belong to B and the points to A, so updateResult is told to swap
                // the pair.
                lineToPointDistance(bLines, aPoints, ptPair);
                updateResult(ptPair, true);
            }
            if (!(minDistance <= tolerance)) {
                ptPair[0] = null;
                ptPair[1] = null;

                // Last stage: compares isolated point components pairwise, for example A at (0,0)
                // and B at (3,4) gives 5, which is kept only if it beats the earlier stages.
                loop:
                for (int i = 0; i < aPoints.size(); i++) {
                    Point pt1 = aPoints.get(i);
                    for (int j = 0; j < bPoints.size(); j++) {
                        Point pt2 = bPoints.get(j);
                        double dist = pt1.getCoordinate().distance(pt2.getCoordinate());
                        if (dist < minDistance) {
                            minDistance = dist;
                            ptPair[0] = new DistancePoint(pt1.getCoordinate());
                            ptPair[1] = new DistancePoint(pt2.getCoordinate());
                        }
                        if (minDistance <= tolerance) break loop;
                    }
                }

                updateResult(ptPair, false);
            }
        }

        return this.minDistance;
    }

    /**
     * Copies a nearest-point pair into result, swapping it when b is true so that result[0] always
     * belongs to geometry A; a null first entry means no improvement, and result is left
     * untouched.
     */
    public final void updateResult( @NonNull DistancePoint[] pt, boolean b ) {

        if (pt[0] == null) return;

        if (b) {
            result[0] = pt[1];
            result[1] = pt[0];
        } else {
            result[0] = pt[0];
            result[1] = pt[1];
        }
    }
}
