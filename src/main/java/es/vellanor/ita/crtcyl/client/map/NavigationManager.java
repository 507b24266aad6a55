/*
 * Keeps one navigation line between a source and a target map point and builds its distance label.
 * getNavigationLine recomputes the label on every call before returning the shared line, so the
 * label matches the current endpoints and the renderer's viewport. The navigating flag is only
 * stored and read back.
 */
package es.vellanor.ita.crtcyl.client.map;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.text.DecimalFormat;

import app.listeners.AppConstants;

import app.geom.GeometryUtils;

public class NavigationManager {
  /**
   * Created once and never replaced; every setter changes this same instance, so a line obtained
   * earlier sees later changes.
   */
  final private NavigationLine navigationLine = new NavigationLine();
  private boolean navigating = false;
  final private CrtdrdMapFragment mapComponent;

  public NavigationManager(CrtdrdMapFragment mapComponent) {
    this.mapComponent = mapComponent;
  }

  public NavigationLine getNavigationLine() {
    this.setLabel();
    return this.navigationLine;
  }

  public LatLng getTarget() {
    if (this.navigationLine != null) {
      return this.navigationLine.getTarget();
    }
    return null;
  }

  public boolean hasSource() {
    return this.navigationLine != null && this.navigationLine.getSource() != null;
  }

  public boolean isNavigating() {
    return navigating;
  }

  public void setLabel() {
    if (this.navigationLine != null && this.navigationLine.getSource() != null
        && this.navigationLine.getTarget() != null) {
      // Cleared first, so the line has no label whenever clipping finds no point and no new label
      // is set below.
      this.navigationLine.setLabel(null);
      GeometryFactory factory = new GeometryFactory();
      Coordinate origin = new Coordinate();
      origin.x = this.navigationLine.getSource().longitude;
      origin.y = this.navigationLine.getSource().latitude;
      // Distance is measured between points transformed from SRID 4326 into
      // AppConstants.targetSrid, while the clipped segment below is built from origin and dest.
      Point origenCrs23030 =
          (Point) GeometryUtils.transformGeometry(factory.createPoint(origin), 4326,
              AppConstants.targetSrid);
      Coordinate dest = new Coordinate();
      dest.x = this.navigationLine.getTarget().longitude;
      dest.y = this.navigationLine.getTarget().latitude;
      Point destinoCrs23030 = (Point) GeometryUtils.transformGeometry(factory.createPoint(dest),
          4326, AppConstants.targetSrid);
      LineString lineaCorte =
          factory.createLineString(new Coordinate[] {
              origin, dest
          });
      // The label sits at the point that clipToViewport returns for the segment; the cast requires
      // the fragment's renderer to be a RendererImplAndroid.
      Point esquinaCursor =
          GeometryUtils.clipToViewport(lineaCorte,
              ((RendererImplAndroid) mapComponent.getRenderer()).getViewPort());
      if (esquinaCursor != null) {
        Label label = new Label();
        DecimalFormat df = new DecimalFormat("#.## m");
        double distancia = origenCrs23030.distance(destinoCrs23030);
        // Over 1000 switches to kilometres: 2500 becomes 2.5, formatted "2.5 km"; 850.456 gives
        // "850.46 m" and exactly 1000 gives "1000 m".
        if (distancia > 1000) {
          distancia = distancia / 1000;
          df = new DecimalFormat("#.## km");
        }
        String distanciaAsString = df.format(distancia);
        label.setTexto(distanciaAsString);
        label.setSimbologia("LineaCorte_label");
        label.setPunto(esquinaCursor.getCoordinate());
        this.navigationLine.setLabel(label);
      }
    }
  }

  public void setNavigating(boolean navigating) {
    this.navigating = navigating;
  }

  public void setSource(LatLng googleMapPoint) {
    this.navigationLine.setSource(googleMapPoint);
  }

  public void setTarget(LatLng googleMapPoint) {
    this.navigationLine.setTarget(googleMapPoint);
  }
}
