/*
 * JTS geometry helpers build a circle polygon, a two-point line and a rectangle polygon from an
 * envelope, and snap one geometry to the coordinates of another through CoordinateSnapper. Each
 * method creates its own factory and keeps no state. The static block runs new CacheConfig(0)
 * once, when the class is first loaded.
 */
package es.vellanor.ita.crtcyl.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import app.geo.tree.CacheConfig;
import app.snap.CoordinateSnapper;

import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GeometryUtils {

  public final static Log log = LogFactory.getLog(GeometryUtils.class);

  static {
    new CacheConfig(0);
  }



  /**
   * Height and width are both the diameter, so the circle fills a 2r by 2r square centred on
   * center; radius 5 gives a 10 by 10 square. nPointsCircle sets how many points approximate it.
   */
  public static Polygon createCircle (double radius,int nPointsCircle,Coordinate center) {

    GeometricShapeFactory shapeFactory = new GeometricShapeFactory();
    shapeFactory.setCentre(center);
    shapeFactory.setHeight(radius*2);
    shapeFactory.setWidth(radius*2);
    shapeFactory.setNumPoints(nPointsCircle);
    return shapeFactory.createCircle();
  }



  /**
   * Any exception is printed and turned into a null return.
   */
  public static LineString createLineString2(Coordinate c1, Coordinate c2) {
    LineString ls=null;
    try{
      GeometryFactory fact = new GeometryFactory();
      Coordinate[] coords = new Coordinate[] {c1,c2};
      ls = fact.createLineString(coords);
    }
    catch(Exception e){
      e.printStackTrace();
      ls = null;
    }
    return ls;
  }

  /**
   * The ring runs min-x/max-y, max-x/max-y, max-x/min-y, min-x/min-y and repeats the first point,
   * since a LinearRing must be closed. The polygon has no holes.
   */
  public static Polygon envelopeToPolygon(Envelope env) {
    double maxx = env.getMaxX();
    double maxy = env.getMaxY();
    double minx = env.getMinX();
    double miny = env.getMinY();


    Coordinate[] linearRingCoordinates= {
        new Coordinate(minx,maxy),
        new Coordinate(maxx,maxy),
        new Coordinate(maxx,miny),
        new Coordinate(minx,miny),
        new Coordinate(minx,maxy)
    };
    GeometryFactory factory = new GeometryFactory();
    LinearRing lr = factory.createLinearRing(linearRingCoordinates);
    return factory.createPolygon(lr, new LinearRing[0]);
  }

  /**
   * Coordinates of pCoordList go through a TreeSet, which drops duplicates and sorts by x then y,
   * so points differing only in z count as one. The sorted array and pTolerancia configure
   * CoordinateSnapper, and its transform of pGeometria is returned.
   */
  public static Geometry snapGeometry(Geometry pGeometria,Geometry pCoordList,double pTolerancia){
    Coordinate[] coordinatesEmisor=null;
    Geometry result=pGeometria;
    TreeSet<Coordinate> treeSetListaCoordenadas = new TreeSet<Coordinate>();
    coordinatesEmisor=pCoordList.getCoordinates();
    for (int i = 0; i < coordinatesEmisor.length; i++) {
      treeSetListaCoordenadas.add(coordinatesEmisor[i]);
    }
    Coordinate[] coordinateListFinal =treeSetListaCoordenadas.toArray(new Coordinate[0]);
    CoordinateSnapper coordinateSnapper = new CoordinateSnapper(pTolerancia,coordinateListFinal);
    result = coordinateSnapper.transform(pGeometria);
    return result;
  }


}
