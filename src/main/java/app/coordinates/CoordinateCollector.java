/*
 * Used as a JTS GeometryFilter, filter runs on the geometry and on each member of a collection;
 * only points, lines and polygons add a DistancePoint, collections add none.
 */
package app.coordinates;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFilter;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import app.distance.DistancePoint;

import java.util.List;

/**
 * Collects one coordinate of each point, line and polygon of a geometry, as a DistancePoint.
 */
public final class CoordinateCollector implements GeometryFilter {
    public final List locations;

    public CoordinateCollector(List locations) {
        this.locations = locations;
    }

    @Override
    public void filter(Geometry geom) {
        if (geom instanceof Point || geom instanceof LineString || geom instanceof Polygon) {
            // getCoordinate gives one coordinate, for a line or polygon its first vertex.
            locations.add(new DistancePoint(geom.getCoordinate()));
        }
    }
}
