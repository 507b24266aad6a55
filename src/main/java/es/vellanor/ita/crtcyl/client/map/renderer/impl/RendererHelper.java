/*
 * Maps JTS world geometries to pixel positions in a panel, using the viewport's current extent and
 * map size. Each coordinate is offset from minX and maxY, scaled by pixels per world unit and
 * shifted by the panel origin xMapa, yMapa. Lines become one Shape2D and polygons an array of
 * them, while xReal2Pant and yReal2Pant give single integer pixels without any origin.
 */
package es.vellanor.ita.crtcyl.client.map.renderer.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.map.ViewPort;
import es.vellanor.ita.crtcyl.core.model.Shape2D;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RendererHelper {
	
	protected static final Log LOGGER = LogFactory.getLog(RendererHelper.class);
	

	/**
	 * Transforma la coordenada del envolope en la coordenadas del panel
	 * @param real coordenada real
	 * @param xMapa origen del mapa en coordenadas de pantalla
	 * @param yMapa  origen del mapa en coordenadas de pantalla
	 * @param viewPort
	 * @return nueva coordenada
	 */
	public  Coordinate coordReal2Pant(Coordinate real, int xMapa, int yMapa, ViewPort viewPort) {
		if(real == null) return null;
		
		int width = viewPort.getMapWidth();
		int height = viewPort.getMapHeight();
		Envelope uEnv = viewPort.getCurrEnvelope();
		
		// The int width divided by a double gives a double scale, for example 200 px over 100
		// units gives 2.
		double escalaX = width / uEnv.getWidth();
		double escalaY = height / uEnv.getHeight();

		Coordinate res = new Coordinate();
		Double x = transforma(real.x, uEnv.getMinX(), escalaX) + xMapa;
		// The negative scale flips the axis: with maxY 100 and scale 2, y 25 gives (25 - 100) · -2
		// = 150 px below yMapa.
		Double y = transforma(real.y, uEnv.getMaxY(), -escalaY) + yMapa;
		
		res.x = x;
		res.y = y;

		return res;
	}
	
	
	
	public  Shape2D coordReal2Pant(LineString linea, int xMapa, int yMapa, ViewPort viewPort){
		if(linea == null) return null;
		
		int width = viewPort.getMapWidth();
		int height = viewPort.getMapHeight();
		Envelope uEnv = viewPort.getCurrEnvelope();
		double escalaX = width / uEnv.getWidth();
		double escalaY = height / uEnv.getHeight();

		Shape2D shape = getShapeFromLine(linea,xMapa, yMapa, escalaX, escalaY, uEnv);
		
		return shape;
	}
	
	public  Shape2D[] coordReal2Pant(Polygon polygon, int xMapa, int yMapa, ViewPort viewPort) {
		if(polygon == null) return null;
		
		
		int width = viewPort.getMapWidth();
		int height = viewPort.getMapHeight();
		Envelope uEnv = viewPort.getCurrEnvelope();
		double escalaX = width / uEnv.getWidth();
		double escalaY = height / uEnv.getHeight();
		
		// Slot 0 holds the exterior ring and slot i holds interior ring i-1, so the returned
		// shapes keep that order.
		LineString[] lineas = new LineString[polygon.getNumInteriorRing() + 1];
		lineas[0] = polygon.getExteriorRing();
		for(int i = 1; i < lineas.length; i++){
			lineas[i] = polygon.getInteriorRingN(i-1);	
		}
		
		Shape2D[] points = new Shape2D[polygon.getNumInteriorRing() + 1];
		for(int i = 0; i < lineas.length; i++){
			Shape2D shapeAux = getShapeFromLine(lineas[i], xMapa, yMapa, escalaX, escalaY, uEnv);
			
			points[i] = shapeAux;
		}
		
		return points;
	}
	
	private Shape2D getShapeFromLine(LineString linea, int xMapa,
			int yMapa, double escalaX, double escalaY, Envelope uEnv) {
		Shape2D shape = new Shape2D();
		Coordinate[] coordinates = linea.getCoordinates();
		int size = coordinates.length;
		for (int i = 0; i < size; i++) {
			Coordinate coord = coordinates[i];
			Double x = transforma(coord.x, uEnv.getMinX(), escalaX) + xMapa;
			Double y = transforma(coord.y, uEnv.getMaxY(), -escalaY) + yMapa;
			
			shape.addPoint(
					x,
					y);
		}
		return shape;
	}
	
	/**
	 * Transforma las coordenadas, reparte las coordenadas de acuerdo con la
	 * escala
	 * 
	 * @param val
	 * @param num
	 * @param esc
	 * @return nueva coordenada
	 */
	private double transforma(double val, double num, double esc) {
		return (val - num) * esc;
	}
	
	/**
	 * Leaves out the panel origin and truncates toward zero, so 10.9 px becomes 10.
	 */
	public  int xReal2Pant(double x, ViewPort viewPort) {
		Envelope env = viewPort.getCurrEnvelope();

		double escala = viewPort.getMapWidth() / env.getWidth();

		return (int) ((x - env.getMinX()) * escala);
	}

	public  int yReal2Pant(double y, ViewPort viewPort) {

		Envelope env = viewPort.getCurrEnvelope();

		double escala = viewPort.getMapHeight() / env.getHeight();

		return (int) ((env.getMaxY() - y) * escala);
	}
	
	
}
