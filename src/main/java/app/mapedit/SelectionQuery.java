package app.mapedit;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Geometry of a map touch for FeatureSelector, in longitude/latitude (EPSG:4326) like the features
 * of the layers. The tolerance is the touch radius of the selector (iconSize pixels) at the current
 * zoom: tolerance in degrees of longitude, geomTolerance the square of that radius on screen.
 * Without a map both stay empty: tolerance 0 and geomTolerance null.
 */
public final class SelectionQuery
{
  public final LatLng point;
  public final Geometry geom;
  public Geometry geomTolerance;
  public double tolerance;

  public SelectionQuery(FeatureSelector owner, LatLng point)
  {
    this.point = point;
    // x is the longitude and y the latitude
    geom = owner.geometryFactory.createPoint(new Coordinate(point.longitude, point.latitude));
    GoogleMap googleMap = owner.mapFragment.googleMap;
    if (googleMap != null)
    {
      Projection projection = googleMap.getProjection();
      Point screen = projection.toScreenLocation(point);
      int radius = owner.iconSize;
      LatLng right = projection.fromScreenLocation(new Point(screen.x + radius, screen.y));
      tolerance = Math.abs(right.longitude - point.longitude);
      // Square around the touch, corners taken on screen so it follows the map's scale
      LatLng topLeft = projection.fromScreenLocation(new Point(screen.x - radius, screen.y - radius));
      LatLng topRight = projection.fromScreenLocation(new Point(screen.x + radius, screen.y - radius));
      LatLng bottomRight = projection.fromScreenLocation(new Point(screen.x + radius, screen.y + radius));
      LatLng bottomLeft = projection.fromScreenLocation(new Point(screen.x - radius, screen.y + radius));
      Coordinate[] ring = new Coordinate[] {
          new Coordinate(topLeft.longitude, topLeft.latitude),
          new Coordinate(topRight.longitude, topRight.latitude),
          new Coordinate(bottomRight.longitude, bottomRight.latitude),
          new Coordinate(bottomLeft.longitude, bottomLeft.latitude),
          new Coordinate(topLeft.longitude, topLeft.latitude) };
      geomTolerance = owner.geometryFactory.createPolygon(owner.geometryFactory.createLinearRing(ring), null);
    }
  }
}
