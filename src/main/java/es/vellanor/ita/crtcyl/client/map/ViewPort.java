package es.vellanor.ita.crtcyl.client.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Define el área o envolvente que va a mostrar un mapa, de forma general e independiente de la
 * plataforma o librería de trabajo
 */
public interface ViewPort <T>{

  /**
   * @param g
   * @return
   */
  Envelope ajustaProporciones(Envelope g);

  /**
   * MapController.destroy calls this and then drops its reference, so it does not reuse a
   * destroyed viewport.
   */
  void destroy();

  Envelope getCurrEnvelope();

  int[] getDisplacement(Coordinate source, Coordinate target);

  double getEscala();

  Envelope getInitEnvelope();
  
  /**
   * Bounds are passed maximum first, as maxx, maxy, minx, miny, unlike the constructor of
   * Envelope.
   */
  double getEscalaGeometria(final double maxx, final double maxy,final double minx,final double miny);

  /**
   * @param geo
   * @param gWidth
   * @param gWidthSpan
   * @return
   */
  double getEscalaGeometria(Geometry geo, double gWidth, double gWidthSpan);

  /**
   * 
   * @return - la altura en píxeles del mapa de la vista asociada al viewport
   */
  int getMapHeight();

  /**
   * 
   * @return - la anchura en píxeles del mapa de la vista asociada al viewport
   */
  int getMapWidth();

  Envelope getNextEnvelope();

  Envelope getPreEnvelope();

  boolean isNextEnvelope();

  boolean isPreEnvelope();

  Envelope moveEnvelope(Coordinate source, Coordinate target);

  void removeEnvelope(int cant);

  public void setCurrEnvelope(Envelope g);

  void setInitEnvelope(Envelope g);

  /**
   * @param geo Envolvente
   * @param zoom factor de zoom
   * @return
   */
  Envelope zoomEnvelope(T geo, double zoom);

}
