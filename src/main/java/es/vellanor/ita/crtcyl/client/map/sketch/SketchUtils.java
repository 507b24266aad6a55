/*
 * Static JTS helpers for editing a sketch held as a CoordinateList: splitting it into segments,
 * and adding, moving or removing vertices near a clicked point. Others build length labels and
 * test closure, simplicity and intersection. The click tolerance is derived from the ViewPort, and
 * results are rebuilt as a Point or LineString with a fresh GeometryFactory.
 */
package es.vellanor.ita.crtcyl.client.map.sketch;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.ViewPort;
import es.vellanor.ita.crtcyl.core.model.Label;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SketchUtils {
	/**
	 * The pattern has two decimals and a literal " m" suffix, so 3.5 becomes "3.50 m".
	 */
	public static DecimalFormat formateadorLongitud = new DecimalFormat(
			"0.00 m");

	/**
	 * Builds one two-point LineString per consecutive pair, so n coordinates give n - 1 segments
	 * (four coordinates give three). Fewer than two coordinates return null.
	 */
	public static LineString[] getSegmentos(CoordinateList l) {
		if (l.size() < 2)
			return null;
		LineString[] segmentos = new LineString[l.size() - 1];
		Coordinate[] coordenadas;
		GeometryFactory gf = new GeometryFactory();
		for (int i = 0; i < segmentos.length; i++) {
			coordenadas = new Coordinate[2];
			coordenadas[0] = l.getCoordinate(i);
			coordenadas[1] = l.getCoordinate(i + 1);
			segmentos[i] = gf.createLineString(coordenadas);
		}
		return segmentos;
	}

	public static LineString[] getSegmentos(LineString l) {
		return null;
	}

	/**
	 * Appends c after all of g's coordinates, keeping repeats. The result is a Point when c is the
	 * only coordinate, as with a null g, and a LineString otherwise.
	 */
	public static Geometry addCoord(Geometry g, Coordinate c) {
		CoordinateList coordlist = new CoordinateList();

		if (g != null)
			coordlist.add(g.getCoordinates(), true);

		coordlist.add(c);

		GeometryFactory gf = new GeometryFactory();
		if (coordlist.size() == 1)
			return gf.createPoint(coordlist.getCoordinate(0));
		else if (coordlist.size() > 1)
			return gf.createLineString(coordlist.toCoordinateArray());
		else
			return null;
		
	}

	public static void agregarPunto(CoordinateList coordenadas, Point p,
			ViewPort vp) {
		if (coordenadas.size() < 2)
			return;

		// The tolerance scales with the view: an envelope 1000 units high over a map width of 500
		// gives epsilon 2, so the buffer below has radius 10.
		double epsilon = vp.getCurrEnvelope().getHeight() / vp.getMapWidth();

		Geometry buffer = p.buffer(5 * epsilon);

		LineString[] ls = getSegmentos(coordenadas);
		// Inserting at i + 1 puts the point between the two ends of the first segment it touches;
		// later segments are not tested.
		for (int i = 0; i < ls.length; i++) {
			if (ls[i].intersects(buffer)) {
				coordenadas.add(i + 1, new Coordinate(p.getX(), p.getY()), true);
				break;
			}
		}

	}

	/**
	 * Needs at least two coordinates, since getSegmentos returns null below that. Each segment
	 * gets its length at its centroid: (0,0),(3,0),(3,4) gives "3.00 m" at (1.5,0) and "4.00 m" at
	 * (3,2). With esAreal, an extra "7.00 m" total is placed at the last coordinate (3,4).
	 */
	public static ArrayList<Label> creaEtiquetasLongitud(CoordinateList g, String symbName, boolean esAreal) {
		ArrayList<Label> etiquetas = new ArrayList<Label>();
		LineString[] segmentos = getSegmentos(g);
		Label etiqueta;
		LineString ls;
		double longitudTotal = 0;

		for (int t = 0; t < segmentos.length; t++) {
			etiqueta = new Label();
			ls = segmentos[t];
			etiqueta.setTexto(formateadorLongitud.format(ls.getLength()));
			etiqueta.setSimbologia(symbName);
			
			etiqueta.setPunto(ls.getCentroid().getCoordinate());
			etiquetas.add(etiqueta);
			longitudTotal += ls.getLength();
		}
		if (esAreal){
			etiqueta = new Label();
			etiqueta.setTexto(formateadorLongitud.format(longitudTotal));
			etiqueta.setSimbologia(symbName);

			etiqueta.setPunto(g.getCoordinate(g.size() - 1));
			etiquetas.add(etiqueta);	
		}

		return etiquetas;
	}

	public static void eliminarPunto(CoordinateList coordenadas, Point p,
			ViewPort vp) {
		double epsilon = vp.getCurrEnvelope().getHeight() / vp.getMapWidth();

		// Uses a wider tolerance than agregarPunto (8 epsilon instead of 5). The first vertex
		// found inside it is removed, and nothing changes if none is.
		Geometry buffer = p.buffer(8 * epsilon);
		int enesima = miraindice(coordenadas, buffer);
		if (enesima > -1)
			coordenadas.remove(enesima);

	}

	public static boolean intersects(Geometry g, CoordinateList c) {
		if (c.size() > 1) {
			GeometryFactory gf = new GeometryFactory();
			return g.intersects(gf.createLineString(c.toCoordinateArray()));
		}

		return false;
	}

	/**
	 * Compares only X and Y, so a Z difference still counts as closed. A null list or one with
	 * fewer than two coordinates gives false.
	 */
	public static boolean isClosed(CoordinateList c) {

		if (c != null && c.size() > 1)
			return c.getCoordinate(0).equals2D(c.getCoordinate(c.size() - 1));
		else
			return false;
	}

	public static boolean isSimple(CoordinateList c) {
		if (c.size() < 2)
			return true;
		LineString l;
		GeometryFactory gf = new GeometryFactory();
		l = gf.createLineString(c.toCoordinateArray());
		return l.isSimple();

	}

	/**
	 * Returns the first index whose coordinate lies in g under JTS contains, which excludes points
	 * on g's boundary, or -1 when none does.
	 */
	public static int miraindice(CoordinateList c, Geometry g) {
		GeometryFactory gf = new GeometryFactory();

		for (int i = 0; i <= c.size() - 1; i++) {
			Coordinate sec = c.getCoordinate(i);
			if (g.contains(gf.createPoint(sec)))
				return i;
		}

		return -1;
	}

	public static void  modificaEnesimaCoord(CoordinateList coords, int indice, Coordinate c) {
		// Closure is read before the set, because afterwards the moved end would no longer match
		// its twin. In a closed list of five, index 0 also updates index 4 and the reverse.
		boolean esCerrado = isClosed(coords);

		coords.set(indice, c);

		// in a closed line the first and last coordinates must stay equal
		if (esCerrado) {
			int limite = coords.size() - 1;
			if (indice == 0)
				coords.set(limite, c);
			else if (indice == limite)
				coords.set(0, c);

		}
	}

	/**
	 * Replaces g's last coordinate with c, so (0,0),(1,1) with c = (2,2) becomes (0,0),(2,2). A
	 * null or single-point g yields a Point at c.
	 */
	public static Geometry modificaUltimaCoord(Geometry g, Coordinate c) {
		CoordinateList coordlist = new CoordinateList();

		if (g != null) {
			coordlist.add(g.getCoordinates(), true);
			coordlist.remove(coordlist.size() - 1);
		}
		coordlist.add(c);
		GeometryFactory gf = new GeometryFactory();
		if (coordlist.size() == 1)
			return gf.createPoint(coordlist.getCoordinate(0));
		return gf.createLineString(coordlist.toCoordinateArray());
	}

}
