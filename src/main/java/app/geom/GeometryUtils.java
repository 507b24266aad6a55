/*
 * Geometry helpers over JTS for the map client. Reprojection runs as a SpatiaLite query against
 * the utils.sqlite database, and SRID lookups read its spatial_ref_sys table. Area and length are
 * measured after reprojecting from EPSG:4326 to AppConstants.METRIC_SRID, then printed with '.'
 * for grouping and ',' for decimals. The remaining helpers repair and subtract polygons, compute
 * tile bounds, clip geometries to the viewport, and convert coordinates to LatLng points or
 * segments.
 */
package app.geom;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CrtdrdLineSegment;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.geom.util.GeometryMapper;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.map.ViewPort;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.client.dao.impl.SridListRepository;

import app.listeners.AppConstants;
import app.photo.PhotoPoint;

import geom.filter.HoleFilterOptions;
import geom.filter.SmallHoleRemover;

import threshold.AreaThreshold;

import transform.CanvasGeometryTransformerStrategy;
import transform.GeometryTransformer2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GeometryUtils {
	public static final Log log = LogFactory.getLog(GeometryUtils.class);
	
	/**
	 * Non-polygonal geometries come back unchanged. buffer(0) repairs the polygon before hole
	 * removal and again after it; if removal throws, the once-buffered geometry is returned.
	 */
	public static Geometry removeSmallHoles(Geometry geom, double threshold) {
		if (geom == null) return geom;

		if (geom instanceof Polygon || geom instanceof MultiPolygon) {
			geom = geom.buffer(0);
			try {
				HoleFilterOptions opt = new HoleFilterOptions(geom, new AreaThreshold(threshold));
				geom = GeometryMapper.map(geom, new SmallHoleRemover(opt));
				geom = geom.buffer(0);			
			} catch (Exception e) {
				log.error("Error al eliminar huecos pequeï¿½os", e);	
			}
		}
		return geom;
	}
	
	public static ArrayList toLatLngList(Coordinate[] coords) {
		ArrayList result = new ArrayList();
		
		if (coords == null) return result;
		
		for (Coordinate coord: coords) {
			// LatLng takes latitude first, so y goes before x. Null coordinates stay as null
			// entries, so positions match the input array.
			result.add(coord == null ? null : new LatLng(coord.y, coord.x));
		}
		return result;
	}
	
	/**
	 * env must not be null; its bounds are copied as they are, with no reprojection to srs.
	 */
	public static NavigationFilter createNavigationFilter(int srs, Envelope env) {
		NavigationFilter filter = new NavigationFilter();
		filter.setMaxx(env.getMaxX());
		filter.setMaxy(env.getMaxY());
		filter.setMinx(env.getMinX());
		filter.setMiny(env.getMinY());
		filter.setSrs(srs);
		return filter;
	}
	
	public static Geometry subtractGeometries(Geometry baseGeom, List geomsToSubtract) {
		if (baseGeom == null || geomsToSubtract == null) return baseGeom;
		
		try {
			// Each difference applies to the running result. A TopologyException stops the loop
			// and returns what the earlier subtractions produced, and a null list or null base
			// returns the base untouched.
			for (Geometry geom: (List<Geometry>)geomsToSubtract) {			
				baseGeom = baseGeom.difference(geom);
			}	
		} catch (TopologyException e) {
			log.error("Error al obtener la diferencia de las geometrï¿½as", e);
		}
		
		return baseGeom;
		
	}
	
	/**
	 * Subtracts the features' geometries, as subtractGeometries does with geometries.
	 */
	public static Geometry subtract(Geometry baseGeom, List<es.vellanor.ita.crtcyl.core.model.Feature> features) {
		List<Geometry> geoms = new ArrayList<Geometry>();
		for (es.vellanor.ita.crtcyl.core.model.Feature feature : features) {
			geoms.add(feature.getGeometry());
		}
		return subtractGeometries(baseGeom, geoms);
	}

	public static String formatNumber(double n) {
        // Uses '.' for thousands and ',' for decimals, with at most two decimals and no trailing
        // zeros; for example, 1234567.891 gives "1.234.567,89" and 12.0 gives "12".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        DecimalFormat formatter = new DecimalFormat("#,###.##", symbols);
        return formatter.format(n);
	}
	
	public static String formatArea(Geometry geom, String unit) {
		if (geom == null) return null;
		
		double area = getArea2(geom, unit);	
		
		// A unit of "0" means hectares here and in getArea2; any other string is treated as square
		// metres.
		return formatNumber(area) + " " + ("0".equalsIgnoreCase(unit) ? "ha" : "m2");
	}
	
	public static double getArea2(Geometry geom, String unit) {
		if (geom == null) return 0;

		// The input must be in EPSG:4326; a failed reprojection yields 0 rather than an error.
		geom = GeometryUtils.transformGeometry(geom, 4326, AppConstants.METRIC_SRID);
		if (geom == null) return 0;
		
		double area = geom.getArea();
		// The value is rounded to two decimals after unit conversion: 12345.678 m2 with unit "0"
		// is 1.2345678 ha, which times 100 rounds to 123, giving 1.23.
		area = Math.round(("0".equalsIgnoreCase(unit) ? area / 10000.0 : area) * 100.0) / 100.0;
		
		return area;
	}
	
	public static String formatLength(Geometry geom) {
		if (geom == null) return null;
					
		geom = GeometryUtils.transformGeometry(geom, 4326, AppConstants.METRIC_SRID);
		if (geom == null) return null;
		
		// Uses the same rounding as getArea2, so a length of 1523.456 m prints as "1.523,46 m".
		double length = Math.round(geom.getLength() * 100.0) / 100.0;
		
		return formatNumber(length) + " m";
	}
	
	/**
	 * Returns the bounds in degrees of a spherical mercator tile as
	 * {minLon, minLat, maxLon, maxLat}.
	 */
	public static double[] getTileBounds(int tilex, int tiley, int zoom) {
		double maxExtent = 20037508.342789244;
		double RAD_TO_DEG = 57.29577951308232;
		double rad_x, rad_y, deg_x, deg_y;
		
		// maxExtent is half the spherical mercator world width in metres, so zoom z has 2^z tiles
		// per side; dividing metres by the earth radius 6378137 gives radians.
		double tileSize = 2 * maxExtent / Math.pow(2, zoom);

		double[] bounds = new double[4];

		rad_x = (tilex * tileSize + -maxExtent) / 6378137.0;
		deg_x = (rad_x * RAD_TO_DEG);
		// Wraps longitude into [-180, 180); at zoom 0 the west edge, -pi, gives -180 unchanged.
		deg_x = deg_x-360.0*Math.floor((deg_x+180.0)/360.0);
		bounds[0] = deg_x;

		// Inverse mercator gives lat = pi/2 - 2 atan(exp(-y / R)), with row 0 at the top. So tiley
		// gives the north edge in bounds[3] and tiley + 1 the south edge in bounds[1]; at zoom 0
		// the top is y = maxExtent, about 85.05 degrees.
		rad_y = (Math.PI/2.0 - 2.0*Math.atan(Math.exp((-1.0*(maxExtent - (tiley * tileSize))) / 6378137.0)));
		deg_y = (rad_y * RAD_TO_DEG);
		bounds[3] = deg_y;

		rad_x = ((tilex + 1) * tileSize + -maxExtent) / 6378137.0;
		deg_x = (rad_x * RAD_TO_DEG);
		deg_x = deg_x-360.0*Math.floor((deg_x+180.0)/360.0);
		// The east edge of the easternmost column stays at 180 rather than wrapping to -180.
		if (deg_x <= bounds[0]) deg_x += 360.0;
		bounds[2] = deg_x;

		rad_y=(Math.PI/2.0 - 2.0*Math.atan(Math.exp((-1.0*(maxExtent - ((tiley + 1) * tileSize))) / 6378137.0)));
		deg_y = (rad_y * RAD_TO_DEG);
		bounds[1] = deg_y;

		return bounds;
	}	



	/**
	 * True when spatial_ref_sys has a row for the SRID whose proj4text contains "longlat".
	 * Non-positive SRIDs, missing rows and errors give false, and only the statement is closed,
	 * not the pooled connection.
	 */
	public static boolean isLongLat(int srid) {
		boolean result = false;
		if (srid <= 0) return false;

		String dbFileName = FileUtils2.buildFilePath("utils.sqlite", "data");
		Database.internal_init();
		Stmt stmt = null;
		try {
			stmt = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbFileName)
					.prepare("select 1 from spatial_ref_sys where srid = " + srid + " and proj4text like '%longlat%'");
			if (stmt.step() && stmt.column_int(0) > 0) result = true;
		} catch (Exception e) {
			SridListRepository.LOG.error("Error al comprobar si el srid " + srid + " es LongLat", e);
		} finally {
			SQLiteUtils.closeStmt(stmt);
		}
		return result;
	}
	
	/**
	 * True when the SRID has a spatial_ref_sys row in utils.sqlite, with the same false cases as
	 * isLongLat.
	 */
	public static boolean isValidSrid(int srid) {
		boolean result = false;
		if (srid <= 0) return false;

		String dbFileName = FileUtils2.buildFilePath("utils.sqlite", "data");
		Database.internal_init();
		Stmt stmt = null;
		try {
			stmt = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbFileName)
					.prepare("select 1 from spatial_ref_sys where srid = " + srid);
			if (stmt.step() && stmt.column_int(0) > 0) result = true;
		} catch (Exception e) {
			SridListRepository.LOG.error("Error al comprobar si el srid " + srid + " es válido", e);
		} finally {
			SQLiteUtils.closeStmt(stmt);
		}
		return result;
	}
	
	/**
	 * n coordinates give n - 1 segments between consecutive points; a null line or one with fewer
	 * than two points gives an empty list.
	 */
	public static ArrayList toSegments(LineString lineString) {
		ArrayList result = new ArrayList();
		
		if (lineString == null) return result;
		
		Coordinate[] coords = lineString.getCoordinates();
		if (coords != null && coords.length > 1) {
			for (int i = 0; i < coords.length - 1; i++) {
				result.add(new CrtdrdLineSegment(coords[i], coords[i + 1]));
			}
 		}
		
		return result;
	}

	public static Geometry transformGeometry(Geometry geom, int source, int target) {
		// These no-op cases return the input itself, but a failed transformation or an empty query
		// result returns null, so callers must check for null.
		if (geom == null || source <= 0 || target <= 0 || source == target) return geom;
		
		Geometry result = null;
        
		String dbFileName = FileUtils2.buildFilePath("utils.sqlite", "data");
		Database db = null;
		Stmt stmt = null;
		Database.internal_init();
		try {
			db = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbFileName);
			com.vividsolutions.jts.io.WKBReader wkbReader = new com.vividsolutions.jts.io.WKBReader();
			
			// The geometry travels as WKT inside the SQL text, SpatiaLite's Transform reprojects
			// it from source to target, and it comes back as WKB for JTS to read.
			stmt = db.prepare("SELECT AsBinary(Transform(ST_GeomFromText('" + (new com.vividsolutions.jts.io.WKTWriter()).write(geom) + "'," + source + ") ," + target + ")) geom");
			
			if (stmt.step()) {
				byte [] aux = stmt.column_bytes(0);
			
				if (aux != null)
					result = wkbReader.read(aux);
				// A photo point keeps its type and direction: the photo tools cast the result back.
				if (geom instanceof PhotoPoint && result instanceof Point)
					result = new PhotoPoint((Point) result, ((PhotoPoint) geom).direction);
			}
		} catch (Exception e) {
			SridListRepository.LOG.error("Error al transformar la geometría de " + source + " a " + target, e);
		} finally {
			SQLiteUtils.closeStmt(stmt);
		}
 		 
        return result;
	}	

	/**
	 * Transforma la geometría y obtiene un punto de su intersección con el envelope actual del viewport.
	 *
	 * @return punto interior (o centroide) de la intersección, o null si no hay envelope
	 */
	public static Point clipToViewport(Geometry _geom, ViewPort viewPort) {

		Point projectedGeometry = null;
		// _geom must not be null. It is mapped to canvas coordinates with threshold 0, and an
		// empty geometry is cloned instead of transformed.
		CanvasGeometryTransformerStrategy canvasTr = new CanvasGeometryTransformerStrategy(_geom);

		canvasTr.threshold = 0.;
		Geometry tr = null;
		if (_geom.isEmpty() == false) {
			GeometryTransformer2 transformer = new GeometryTransformer2(canvasTr);
			tr = transformer.transform(_geom);
		} else {
			tr = (Geometry) _geom.clone();
		}

		// polígono del envelope para poder hacer una intersección posterior
		Geometry bufferGeom = null;
		if (viewPort != null) {
			if (viewPort.getCurrEnvelope() != null) {
				try {
					bufferGeom = es.vellanor.ita.crtcyl.util.GeometryUtils.envelopeToPolygon(viewPort.getCurrEnvelope());
				} catch (Exception e) {
					log.error("Error al obtener la geometría del envelope");
				}
			}
		}
		if (bufferGeom != null) {
			Geometry clippedGeom = bufferGeom.intersection(tr);
			// The type check is on the input _geom, not on the clipped result, so a
			// MultiLineString takes the interior-point branch.
			if (!(_geom instanceof LineString)) {
				try {
					// este método puede fallar si no encuentra el interior del polígono
					projectedGeometry = clippedGeom.getInteriorPoint();
				} catch (Exception e) {
					projectedGeometry = clippedGeom.getCentroid();
				}
			} else {
				// si es una línea computa el centroide
				projectedGeometry = clippedGeom.getCentroid();
			}
		}
		return projectedGeometry;
	}


	/**
	 * Indica si el rango recibido contiene al valor indicado. El rango representa la visibilidad de una capa, y el alor la escala en la que se dibuja
	 *
	 * @param range rango de visibilidad (null se considera sin límites)
	 * @param value escala a comprobar
	 * @return true si el valor está dentro del rango
	 */
	public static boolean containsValue(Range range, float value) {
		// Both bounds are inclusive: with a range of 1000 to 50000, a value of 50000 still returns
		// true.
		if (null == range) {
			return true;
		} else if (range.getMax() < value || range.getMin() > value) {
			return false;
		} else {
			return true;
		}
	}

}
